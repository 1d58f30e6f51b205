/*
 * Packs status then reason into an EsmStatusBody and sends it with ticketId through esmStatus.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmStatusBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun esmStatusCall(service: ApiService, ticketId: String, status: String, reason: String): Response<ResponseBody> =
    service.esmStatus(ticketId, EsmStatusBody(status, reason))
