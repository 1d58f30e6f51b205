package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmFilesBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Forwards the body as given under the ticket id; the response is left raw.
 */
suspend fun ApiService.esmFilesRequest(
    ticketId: String,
    body: EsmFilesBody,
): Response<ResponseBody> = esmFiles(ticketId, body)
