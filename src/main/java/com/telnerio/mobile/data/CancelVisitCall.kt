package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.ReasonRequest
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * A null visitId throws NullPointerException before body is parsed and before any request is sent.
 */
suspend fun cancelVisitCall(service: ApiService,
    op: String,
    at: String,
    visitId: String?,
    gson: Gson,
    body: JsonElement): Response<ResponseBody> =
    service.cancelVisit(op, at, visitId!!, gson.fromJson(body, ReasonRequest::class.java))
