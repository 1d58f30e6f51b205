package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState

import com.telnerio.mobile.data.model.Visit

/**
 * Confirm action of the cancel-visit dialog: closes the dialog and cancels the
 * visit, passing the reason only when it isn't blank.
 */
internal class CancelVisitConfirm(
    private val toCancel: Visit,
    private val cancelTarget: MutableState<Visit?>,
    private val vm: VisitsViewModel,
    private val reason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The dialog is cleared first, so it closes even when the visit has no id.
        cancelTarget.value = null
        val id = toCancel.id ?: return
        // An empty or whitespace-only reason is sent as null.
        vm.cancel(id, reason.value.takeIf { it.isNotBlank() })
    }
}
