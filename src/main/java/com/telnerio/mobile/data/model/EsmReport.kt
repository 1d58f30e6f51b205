/*
 * Sends a prebuilt EsmReportBody to esmReport for the given ticket and visit, and returns the raw
 * Response unchanged.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmReportBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmReportRequest(
    ticketId: String,
    visitId: String,
    body: EsmReportBody
): Response<ResponseBody> = esmReport(ticketId, visitId, body)
