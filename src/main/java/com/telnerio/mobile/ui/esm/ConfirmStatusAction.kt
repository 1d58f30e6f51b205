package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Action of the confirm button: clears `waitFor` and calls `vm.setStatus` with the reason (null if blank). */
internal class ConfirmStatusAction(private val vm: EsmTicketViewModel, private val st: String, private val waitFor: MutableState<String?>, private val reason: MutableState<String>) : () -> Unit {
    /**
     * waitFor is cleared first; a reason of "  late  " is sent as "late", and an all-blank one as
     * null.
     */
    override fun invoke() { waitFor.value = null; vm.setStatus(st, reason.value.trim().takeIf { it.isNotBlank() }) }
}
