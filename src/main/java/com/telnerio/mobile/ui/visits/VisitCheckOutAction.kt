/*
 * Turns a visit's check-out into a no-argument click handler.
 */
package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

/**
 * Does nothing when the id is null; a null customer name is passed as empty.
 */
internal fun VisitCheckOutAction(
    inProgress: Visit,
    onCheckOut: (visitId: String, customerName: String) -> Unit
): () -> Unit = {
    inProgress.id?.let { visitId ->
        onCheckOut(visitId, inProgress.customerName.orEmpty())
    }
}
