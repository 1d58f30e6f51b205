/*
 * Passes id unchanged to ApiService.esmTicket, returning its EsmTicket response.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmTicket
import retrofit2.Response

suspend fun esmTicketCall(service: ApiService, id: String): Response<EsmTicket> =
    service.esmTicket(id)
