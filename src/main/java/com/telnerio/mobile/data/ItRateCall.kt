/*
 * Packs rating and optional comment into a TicketRateBody and sends it with id, returning the raw
 * response body.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.TicketRateBody
import okhttp3.ResponseBody
import retrofit2.Response

class ItRateCall(private val id: String, private val rating: Int, private val comment: String?) {
  suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itRate(id, TicketRateBody(rating, comment))
}
