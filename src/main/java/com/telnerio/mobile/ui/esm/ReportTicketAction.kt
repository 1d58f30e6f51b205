package com.telnerio.mobile.ui.esm

import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.EsmVisit

/**
 * onReport: fires the callback with `ticket.id ?: ticketId` and the id of the
 * active visit (empty if null).
 */
internal class ReportTicketAction(
    private val onReport: (String, String) -> Unit,
    private val ticket: EsmTicket,
    private val ticketId: String,
    private val myActive: EsmVisit?,
) : () -> Unit {
    override fun invoke() {
        // Uses ticketId when the ticket has no id, and sends an empty visit id without an active
        // visit.
        onReport(ticket.id ?: ticketId, myActive?.id ?: "")
    }
}
