package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.CheckOutRequest
import okhttp3.ResponseBody
import retrofit2.Response

internal class RepositoryExecute9(
    private val o: String, private val at: String, private val target: String?, private val g: Gson, private val b: JsonElement
) {
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> {
        // A null target throws here, before the body is converted or any request is sent.
        val checkedTarget = target!!
        // Converts the raw JSON into the CheckOutRequest that checkOut expects.
        val typedBody = g.fromJson(b, CheckOutRequest::class.java)
        return service.checkOut(o, at, checkedTarget, typedBody)
    }
}
