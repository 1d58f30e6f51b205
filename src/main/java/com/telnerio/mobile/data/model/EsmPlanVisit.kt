/*
 * Plans a visit for a ticket via esmPlanVisit. It always sends a default-constructed EsmPlanBody
 * and returns an EsmIdResponse.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmPlanBody
import retrofit2.Response

suspend fun ApiService.esmPlanVisitRequest(ticketId: String): Response<EsmIdResponse> =
    esmPlanVisit(ticketId, EsmPlanBody())
