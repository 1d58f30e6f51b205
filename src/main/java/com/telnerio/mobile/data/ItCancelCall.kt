/*
 * Cancels one id and sends its reason in a ReasonRequest.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ReasonRequest
import okhttp3.ResponseBody
import retrofit2.Response

internal class ItCancelCall(
    private val id: String, private val reason: String?
) {
    /**
     * A null reason becomes an empty string before it is wrapped.
     */
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itCancel(id, ReasonRequest(reason ?: ""))
}
