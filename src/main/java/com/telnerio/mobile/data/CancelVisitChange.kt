package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Visit

internal class CancelVisitChange(
    private val repository: Repository,
) : (Visit) -> Visit {
    /**
     * Marks the visit cancelled and flags it pending. Every field not listed keeps its prior
     * value.
     */
    override fun invoke(it: Visit): Visit =
        it.copy(
            status = "Cancelled",
            statusText = repository.str(R.string.visit_status_cancelled),
            canStart = false,
            canEdit = false,
            pending = true,
        )
}
