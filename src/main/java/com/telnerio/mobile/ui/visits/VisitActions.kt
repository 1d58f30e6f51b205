/*
 * Bundles a busy flag, the in-progress visit, and start, check-out, edit and cancel callbacks for
 * a visit.
 */
package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

internal class VisitActions(
    val busy: Boolean, val inProgress: Visit?, val onStart: (Visit) -> Unit,
    val onCheckOut: (Visit) -> Unit, val onEdit: (Visit) -> Unit, val onCancel: (Visit) -> Unit,
)
