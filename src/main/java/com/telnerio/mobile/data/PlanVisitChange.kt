/*
 * Copies a visit with the edit's date, purpose id and note, and looks up the purpose name through
 * the repository.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.Visit

/** Applies a visit edit to the locally cached visit and marks it pending. */
private class PlanVisitChange(
    private val body: PlanVisitRequest,
    private val repository: Repository,
) : (Visit) -> Visit {
    /**
     * Check-in becomes allowed only when the planned date is on or before the repository's today
     * value.
     */
    override fun invoke(it: Visit) = it.copy(
        planDate = body.date,
        purposeId = body.purposeId,
        purposeName = repository.purposeName(body.purposeId),
        notes = body.note,
        canCheckIn = body.date <= repository.today(),
        pending = true,
    )
}
