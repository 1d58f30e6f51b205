/*
 * Stores each new string in the shared reason state, replacing the previous value.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.runtime.MutableState

internal class ReasonChangeAction(
    private val reason: MutableState<String>,
) : (String) -> Unit {
  override fun invoke(text: String) {
    reason.value = text
  }
}
