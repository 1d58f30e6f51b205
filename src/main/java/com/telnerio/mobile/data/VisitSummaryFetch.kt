/*
 * Suspending callable that returns the raw response of the visit summary request.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.VisitSummary
import retrofit2.Response

internal object VisitSummaryFetch {
    suspend operator fun invoke(service: ApiService): Response<VisitSummary> = service.visitSummary()
}
