/*
 * Closes the reopen prompt by setting the shared showReopen flag to false.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

internal class HideReopenAction(private val showReopen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showReopen.value = false
    }
}
