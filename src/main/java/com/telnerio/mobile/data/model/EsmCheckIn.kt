/*
 * Packs the optional coordinates into an EsmLocationBody and sends it with the visit id to
 * esmCheckIn.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmLocationBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmCheckInRequest(visitId: String, lat: Double?, lng: Double?): Response<ResponseBody> =
    esmCheckIn(visitId, EsmLocationBody(lat, lng))
