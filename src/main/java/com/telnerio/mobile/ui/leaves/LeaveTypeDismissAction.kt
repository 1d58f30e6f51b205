/*
 * Collapses the menu by setting the shared expanded flag to false.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.runtime.MutableState

internal class LeaveTypeDismissAction(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    expanded.value = false
  }
}
