/*
 * Suspending callable that requests visits between two bounds and returns the response unchanged.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Visit
import retrofit2.Response

internal object VisitsFetch {
    suspend operator fun invoke(service: ApiService, from: String?, to: String?): Response<List<Visit>> =
        service.visits(from, to)
}
