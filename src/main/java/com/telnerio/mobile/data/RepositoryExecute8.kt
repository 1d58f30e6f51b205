package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import retrofit2.Response

internal class RepositoryExecute8(
    private val o: String, private val at: String, private val req: UnplannedVisitRequest, private val customer: String
) {
    /**
     * customer replaces any customer_id already in req; copy leaves req itself unchanged.
     */
    suspend operator fun invoke(service: ApiService): Response<CheckInResponse> = service.startUnplanned(o, at, req.copy(customerId = customer))
}
