/*
 * Opens the ticket linked to one history entry. For an entry without a ticket id, a click does
 * nothing.
 */
package com.telnerio.mobile.ui.esm

import com.telnerio.mobile.data.model.EsmHistory

internal class EsmEquipmentHistoryTicketAction(
    private val history: EsmHistory,
    private val onOpenTicket: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        val ticketId: String? = history.ticketId
        if (ticketId != null) {
            onOpenTicket(ticketId)
        }
    }
}
