/*
 * Wraps the reason in a ReasonRequest and sends it to itReopen with id, returning the raw
 * response.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ReasonRequest
import okhttp3.ResponseBody
import retrofit2.Response

class ItReopenCall(private val id: String, private val reason: String) {
  suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itReopen(id, ReasonRequest(reason))
}
