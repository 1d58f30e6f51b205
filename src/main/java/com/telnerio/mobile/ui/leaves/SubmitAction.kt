/*
 * Submit callback that reads the reason state only when it is invoked, so the most recently typed
 * text is the one sent.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.runtime.MutableState

internal class SubmitAction(
    private val viewModel: NewLeaveViewModel,
    private val reason: MutableState<String>,
) : () -> Unit {
  override fun invoke() =
      viewModel.submit(reason.value)
}
