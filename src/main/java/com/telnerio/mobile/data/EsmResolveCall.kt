/*
 * Passes ticketId and body unchanged to ApiService.esmResolve and returns its response.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmResolveBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun esmResolveCall(service: ApiService, ticketId: String, body: EsmResolveBody): Response<ResponseBody> =
    service.esmResolve(ticketId, body)
