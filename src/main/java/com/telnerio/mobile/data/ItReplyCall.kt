/*
 * Passes a ready TicketReplyBody and id to itReply unchanged, returning the raw response body.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.TicketReplyBody
import okhttp3.ResponseBody
import retrofit2.Response

class ItReplyCall(private val id: String, private val body: TicketReplyBody) {
  suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itReply(id, body)
}
