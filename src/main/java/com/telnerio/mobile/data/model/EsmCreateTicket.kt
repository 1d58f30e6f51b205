/*
 * Sends a prepared EsmNewTicketBody to esmCreateTicket and returns a typed EsmIdResponse rather
 * than a raw body.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmNewTicketBody
import retrofit2.Response

suspend fun ApiService.esmCreateTicketRequest(body: EsmNewTicketBody): Response<EsmIdResponse> =
    esmCreateTicket(body)
