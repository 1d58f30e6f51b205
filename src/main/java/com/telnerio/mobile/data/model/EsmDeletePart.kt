/*
 * Forwards an id to esmDeletePart and returns its raw Response unchanged.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmDeletePartRequest(id: String): Response<ResponseBody> = esmDeletePart(id)
