/*
 * A callback that opens the ticket whose id was fixed at construction.
 */
package com.telnerio.mobile.ui.esm

internal class EsmEquipmentOpenTicketAction(
    private val onOpenTicket: (String) -> Unit,
    private val openId: String
) : Function0<Unit> {
    override fun invoke() {
        onOpenTicket(openId)
    }
}
