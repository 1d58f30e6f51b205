/*
 * Callback that asks the view model to load the leave types again.
 */
package com.telnerio.mobile.ui.leaves

internal class LoadTypesAction(
    private val viewModel: NewLeaveViewModel,
) : () -> Unit {
  override fun invoke() =
      viewModel.loadTypes()
}
