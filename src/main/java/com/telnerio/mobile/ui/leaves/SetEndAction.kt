/*
 * Callback that passes a picked date to the view model as the end.
 */
package com.telnerio.mobile.ui.leaves

import java.time.LocalDate

internal class SetEndAction(
    private val viewModel: NewLeaveViewModel,
) : (LocalDate) -> Unit {
  override fun invoke(date: LocalDate) =
      viewModel.setEnd(date)
}
