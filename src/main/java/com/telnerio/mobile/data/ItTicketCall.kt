/*
 * Fetches one ticket's detail by id through the given ApiService on each invoke.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItTicketDetail
import retrofit2.Response

class ItTicketCall(private val id: String) {
  suspend operator fun invoke(service: ApiService): Response<ItTicketDetail> = service.itTicket(id)
}
