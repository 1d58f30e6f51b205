/*
 * Callback that passes the given substitute string, unchanged, to the view model.
 */
package com.telnerio.mobile.ui.leaves

internal class SetSubstituteAction(
    private val viewModel: NewLeaveViewModel,
) : (String) -> Unit {
  override fun invoke(substitute: String) =
      viewModel.setSubstitute(substitute)
}
