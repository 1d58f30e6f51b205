package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import retrofit2.Response

/**
 * Gson maps body onto PunchRequest before sending, so a mismatched JSON shape throws here.
 */
suspend fun punchCall(service: ApiService,
    op: String,
    at: String,
    gson: Gson,
    body: JsonElement): Response<PunchResponse> =
    service.punch(op, at, gson.fromJson(body, PunchRequest::class.java))
