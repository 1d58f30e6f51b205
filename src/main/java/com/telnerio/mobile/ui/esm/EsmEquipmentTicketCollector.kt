/*
 * Passes every string a collected flow emits straight to the ticket-opening callback.
 */
package com.telnerio.mobile.ui.esm

import kotlinx.coroutines.flow.FlowCollector

internal class EsmEquipmentTicketCollector(
    private val onOpenTicket: (String) -> Unit
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        onOpenTicket(value)
    }
}
