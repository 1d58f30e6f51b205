/*
 * Wraps the comment text in an EsmCommentBody and sends it to esmComment for the given ticket.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmCommentBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ApiService.esmCommentRequest(ticketId: String, text: String): Response<ResponseBody> =
    esmComment(ticketId, EsmCommentBody(text))
