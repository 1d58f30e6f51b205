/*
 * Forwards a visit id to esmCancelVisit and returns its raw Response unchanged.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmCancelVisitRequest(visitId: String): Response<ResponseBody> =
    esmCancelVisit(visitId)
