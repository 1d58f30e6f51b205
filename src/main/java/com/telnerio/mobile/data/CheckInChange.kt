/*
 * Maps a visit to its in-progress, locally pending form: check-in time from the repository, start
 * and edit disabled, check-out enabled, other fields unchanged.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Visit

internal class CheckInChange(
    private val repository: Repository,
) : (Visit) -> Visit {
    override fun invoke(it: Visit): Visit = it.copy(
        status = "InProgress",
        statusText = repository.str(R.string.visit_status_in_progress),
        checkInAt = repository.localTime(),
        canStart = false,
        canCheckOut = true,
        canEdit = false,
        pending = true,
    )
}
