/*
 * Callback that sets the shared open flag to false, so whatever reads that flag hides on
 * recomposition.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.runtime.MutableState

internal class DateFieldDismissAction(
    private val open: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    open.value = false
  }
}
