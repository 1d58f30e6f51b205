package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.NewCustomerRequest
import retrofit2.Response

/**
 * body is mapped to NewCustomerRequest by Gson; a malformed element throws before any request.
 */
suspend fun createCustomerCall(service: ApiService, op: String,
    at: String,
    gson: Gson,
    body: JsonElement): Response<IdResponse> =
    service.createCustomer(op, at, gson.fromJson(body, NewCustomerRequest::class.java))
