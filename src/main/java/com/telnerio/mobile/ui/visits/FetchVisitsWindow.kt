package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.Visit

import java.time.LocalDate

/**
 * Fetches the visits in a window around today: from 30 days before to
 * 45 days after.
 */
internal suspend fun fetchVisitsWindow(repo: Repository, today: LocalDate): ApiResult<List<Visit>> {
    // Bounds are ISO yyyy-MM-dd strings, and LocalDate handles month and year rollover.
    val from = today.minusDays(30L).toString()
    val to = today.plusDays(45L).toString()
    return repo.visits(from, to)
}
