package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ShowReopenAction(private val showReopen: MutableState<Boolean>) : () -> Unit {
    /**
     * Opens the reopen dialog; the dialog itself sends the reason.
     */
    override fun invoke() { showReopen.value = true }
}
