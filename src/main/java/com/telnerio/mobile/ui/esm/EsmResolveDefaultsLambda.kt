package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.EsmVisit
import kotlinx.coroutines.CoroutineScope

/**
 * Prefills the resolution fields from the last completed visit
 * ("Completed"): finalResult = visit.result (PmDone if preventive),
 * action = visit.workDone. Never overwrites what the tech has entered
 * (finalResult only if it is null, action only if it is empty).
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
