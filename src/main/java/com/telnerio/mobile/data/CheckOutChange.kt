/*
 * Maps a visit to its completed, locally pending form, stamping check-out time from the repository
 * and copying outcome, notes and contact flag from the request.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.Visit

internal class CheckOutChange(
    private val repository: Repository,
    private val body: CheckOutRequest,
    private val outcome: String,
) : (Visit) -> Visit {
    override fun invoke(it: Visit): Visit = it.copy(
        status = "Completed",
        statusText = repository.str(R.string.visit_status_completed),
        checkOutAt = repository.localTime(),
        pending = true,
        outcome = body.outcome,
        outcomeText = outcome,
        canCheckOut = false,
        notes = body.notes,
        contactMet = body.contactMet,
    )
}
