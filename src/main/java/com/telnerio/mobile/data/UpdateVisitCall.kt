package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.PlanVisitRequest
import okhttp3.ResponseBody
import retrofit2.Response

/** `updateVisit`: same customer substitution as [planVisitCall]. */
suspend fun updateVisitCall(
    service: ApiService,
    op: String,
    at: String,
    visitId: String?,
    req: PlanVisitRequest,
    customer: String,
): Response<ResponseBody> = service.updateVisit(
    op, at, visitId!!, req.copy(customer),
)
