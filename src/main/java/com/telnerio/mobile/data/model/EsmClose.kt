/*
 * Forwards a ticket id to esmClose and returns its raw Response unchanged.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmCloseRequest(ticketId: String): Response<ResponseBody> = esmClose(ticketId)
