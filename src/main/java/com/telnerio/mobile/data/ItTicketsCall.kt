/*
 * Stateless call that fetches the ticket list from the given ApiService on each invoke.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItTicketItem
import retrofit2.Response

class ItTicketsCall {
  suspend operator fun invoke(service: ApiService): Response<List<ItTicketItem>> = service.itTickets()
}
