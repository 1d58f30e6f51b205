package com.telnerio.mobile.data

import okhttp3.ResponseBody
import retrofit2.Response

internal class DeleteVisitCall(
    private val op: String, private val at: String, private val target: String?
) {
    /**
     * A null target throws NullPointerException here, before any request is sent.
     */
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.deleteVisit(op, at, target!!)
}
