/*
 * Callback that passes a selected type id, unchanged, to the view model.
 */
package com.telnerio.mobile.ui.leaves

internal class SetTypeAction(
    private val viewModel: NewLeaveViewModel,
) : (String) -> Unit {
  override fun invoke(typeId: String) =
      viewModel.setType(typeId)
}
