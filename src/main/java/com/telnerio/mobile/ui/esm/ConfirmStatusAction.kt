package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Body do botão de confirmar: limpa `waitFor` e chama `vm.setStatus` com o motivo (null se em branco). */
internal class ConfirmStatusAction(private val vm: EsmTicketViewModel, private val st: String, private val waitFor: MutableState<String?>, private val reason: MutableState<String>) : () -> Unit {
    /**
     * waitFor is cleared first; a reason of "  late  " is sent as "late", and an all-blank one as
     * null.
     */
    override fun invoke() { waitFor.value = null; vm.setStatus(st, reason.value.trim().takeIf { it.isNotBlank() }) }
}
