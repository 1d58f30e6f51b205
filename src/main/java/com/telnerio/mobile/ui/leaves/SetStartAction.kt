/*
 * Callback that passes a picked date to the view model as the start.
 */
package com.telnerio.mobile.ui.leaves

import java.time.LocalDate

internal class SetStartAction(
    private val viewModel: NewLeaveViewModel,
) : (LocalDate) -> Unit {
  override fun invoke(date: LocalDate) =
      viewModel.setStart(date)
}
