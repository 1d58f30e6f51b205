package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.PlanVisitRequest
import retrofit2.Response

/** `planVisit`: sends the request with its first field replaced by [customer]. */
suspend fun planVisitCall(
    service: ApiService,
    op: String,
    at: String,
    req: PlanVisitRequest,
    customer: String,
): Response<IdResponse> = service.planVisit(
    op, at, req.copy(customer),
)
