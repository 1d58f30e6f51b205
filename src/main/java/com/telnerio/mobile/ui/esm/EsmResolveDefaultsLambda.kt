package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.EsmVisit
import kotlinx.coroutines.CoroutineScope

/**
 * Precharge les champs de resolution depuis la derniere visite terminee
 * ("Completed") : finalResult = visit.result (PmDone si preventif),
 * action = visit.workDone. N'ecrase jamais ce que le tech a saisi
 * (finalResult seulement s'il est null, action seulement si elle est vide).
 */
internal fun effectEsmResolveDefaults(
    ticket: EsmTicket,
    finalResultState: MutableState<String?>,
    actionState: MutableState<String>,
): suspend CoroutineScope.() -> Unit = {
    val visit: EsmVisit? = (ticket.visits ?: emptyList()).lastOrNull { it.status == "Completed" }
    if (finalResultState.value == null) {
        // Preventive tickets always get "PmDone", even with no completed visit; otherwise, without
        // one, the result stays null.
        finalResultState.value = if (ticket.type == "Preventive") "PmDone" else visit?.result
    }
    if (actionState.value.isEmpty()) {
        // Falls back to "", so a later run still sees the field as untouched.
        actionState.value = visit?.workDone ?: ""
    }
}
