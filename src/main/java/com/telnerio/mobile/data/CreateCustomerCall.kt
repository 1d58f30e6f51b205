package com.telnerio.mobile.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.NewCustomerRequest
import retrofit2.Response

/**
 * p is mapped to NewCustomerRequest by Gson; a malformed element throws before any request.
 */
suspend fun createCustomerCall(service: ApiService, orgId: String,
    authToken: String,
    gson: Gson,
    p: JsonElement): Response<IdResponse> =
    service.createCustomer(orgId, authToken, gson.fromJson(p, NewCustomerRequest::class.java))
