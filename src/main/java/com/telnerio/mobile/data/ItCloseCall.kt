/*
 * Calls itClose for one id and returns the raw response body.
 */
package com.telnerio.mobile.data

import okhttp3.ResponseBody
import retrofit2.Response

internal class ItCloseCall(
    private val id: String
) {
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itClose(id)
}
