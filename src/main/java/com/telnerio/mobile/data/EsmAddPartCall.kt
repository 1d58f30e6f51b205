/*
 * Binds a ticket id and part body to the esmAddPart request, to run later against a given
 * ApiService.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmPartBody

import retrofit2.Response

import okhttp3.ResponseBody

internal class EsmAddPartCall(
    private val ticketId: String,
    private val body: EsmPartBody,
) : suspend (ApiService) -> Response<ResponseBody> {
    override suspend fun invoke(api: ApiService): Response<ResponseBody> = api.esmAddPart(ticketId, body)
}
