package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.ReasonRequest
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * A null visitId throws NullPointerException before p is parsed and before any request is sent.
 */
suspend fun cancelVisitCall(service: ApiService,
    orgId: String,
    authToken: String,
    visitId: String?,
    gson: Gson,
    p: JsonElement): Response<ResponseBody> =
    service.cancelVisit(orgId, authToken, visitId!!, gson.fromJson(p, ReasonRequest::class.java))
