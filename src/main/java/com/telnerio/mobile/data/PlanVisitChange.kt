/*
 * Copies a visit with the edit's date, purpose id and note, and looks up the purpose name through
 * the repository.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.Visit

/** Applies a visit edit to the locally cached visit and marks it pending. */
internal class PlanVisitChange(
    private val body: PlanVisitRequest,
    private val repository: Repository,
) : (Visit) -> Visit {
    /**
     * Check-in becomes allowed only when the planned date is on or before the repository's today
     * value.
     */
    override fun invoke(it: Visit) = it.copy(
        plannedDate = body.date,
        purposeId = body.purposeId,
        purpose = repository.purposeName(body.purposeId),
        planNote = body.note,
        canStart = body.date <= repository.today(),
        pending = true,
    )
}
