/*
 * Wraps a new-ticket body so it can be sent later through whichever ApiService is passed to
 * invoke.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.data.model.ItTicketCreated
import retrofit2.Response

class ItCreateTicketCall(private val body: ItNewTicketBody) {
  suspend operator fun invoke(service: ApiService): Response<ItTicketCreated> = service.itCreateTicket(body)
}
