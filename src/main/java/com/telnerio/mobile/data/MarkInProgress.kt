/*
 * Turns a visit into a started copy marked in progress and pending, with check-in time from the
 * repository's local time, only check-out allowed and editing locked.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Visit

internal class MarkInProgress(private val repository: Repository) : (Visit) -> Visit {
    override fun invoke(v: Visit) = v.copy(
        status = "InProgress",
        statusText = repository.str(R.string.visit_status_in_progress),
        checkInAt = repository.localTime(),
        canStart = false,
        canCheckOut = true,
        canEdit = false,
        pending = true,
    )
}
