package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import retrofit2.Response

/**
 * Gson maps p onto PunchRequest before sending, so a mismatched JSON shape throws here.
 */
suspend fun punchCall(service: ApiService,
    orgId: String,
    authToken: String,
    gson: Gson,
    p: JsonElement): Response<PunchResponse> =
    service.punch(orgId, authToken, gson.fromJson(p, PunchRequest::class.java))
