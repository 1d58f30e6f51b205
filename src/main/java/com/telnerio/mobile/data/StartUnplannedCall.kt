package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import retrofit2.Response

internal class StartUnplannedCall(
    private val op: String, private val at: String, private val req: UnplannedVisitRequest, private val customer: String
) {
    /**
     * customer replaces any customerId already in req; copy leaves req itself unchanged.
     */
    suspend operator fun invoke(service: ApiService): Response<CheckInResponse> = service.startUnplanned(op, at, req.copy(customerId = customer))
}
