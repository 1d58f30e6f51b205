/*
 * Works like the check-in call, except that the JSON body becomes a CheckOutRequest and the raw
 * ResponseBody is returned.
 */
package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.CheckOutRequest
import okhttp3.ResponseBody
import retrofit2.Response

internal class CheckOutCall(
    private val op: String, private val at: String, private val target: String?, private val gson: Gson, private val body: JsonElement
) {
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> {
        // A null target throws NullPointerException here, so no request is sent.
        val checkedTarget = target!!
        val typedBody = gson.fromJson(body, CheckOutRequest::class.java)
        return service.checkOut(op, at, checkedTarget, typedBody)
    }
}
