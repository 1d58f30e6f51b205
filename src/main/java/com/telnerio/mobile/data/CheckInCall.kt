/*
 * Stores the arguments of one check-in request; invoking it with an ApiService converts the JSON
 * body to a VisitLocationRequest and sends it.
 */
package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.VisitLocationRequest
import retrofit2.Response

internal class CheckInCall(
    private val op: String, private val at: String, private val target: String?, private val gson: Gson, private val body: JsonElement
) {
    suspend operator fun invoke(service: ApiService): Response<CheckInResponse> {
        // A null target throws NullPointerException here, before the body is converted or anything
        // is sent.
        val checkedTarget = target!!
        val typedBody = gson.fromJson(body, VisitLocationRequest::class.java)
        return service.checkIn(op, at, checkedTarget, typedBody)
    }
}
