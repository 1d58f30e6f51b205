/*
 * Dismisses the reopen prompt by clearing its shared visibility flag.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class HideReopenAction(
    private val showReopen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReopen.value = false
    }
}
