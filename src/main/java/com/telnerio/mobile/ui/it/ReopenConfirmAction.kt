/*
 * Confirms a reopen: hides the prompt first, then sends the trimmed reason to the view model.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ReopenConfirmAction(
    private val vm: ItTicketViewModel,
    private val showReopen: MutableState<Boolean>,
    private val reason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showReopen.value = false
        vm.reopen(reason.value.trim())
    }
}
