/*
 * Confirms a reopen: hides the prompt first, then sends the reason, with surrounding whitespace
 * trimmed, to the view model.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

internal class ReopenTicketAction(
    private val vm: TicketDetailViewModel,
    private val showReopen: MutableState<Boolean>,
    private val reason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showReopen.value = false; vm.reopen(reason.value.trim())
    }
}
