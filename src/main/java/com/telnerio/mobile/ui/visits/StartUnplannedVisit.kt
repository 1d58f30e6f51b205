package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Customer

/**
 * "Start unplanned visit" action for a customer row. Customers without an id
 * are ignored.
 */
internal class StartUnplannedVisit(private val start: (PendingStart) -> Unit) : (Customer) -> Unit {
    override fun invoke(c: Customer) {
        // Customers with a null id produce no PendingStart, so the tap does nothing.
        c.id?.let { start(PendingStart.Unplanned(it)) }
    }
}
