/*
 * Wraps the note in an ItNoteBody and sends it with id, returning the raw response body.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItNoteBody
import okhttp3.ResponseBody
import retrofit2.Response

class ItRejectCall(private val id: String, private val note: String) {
  suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itReject(id, ItNoteBody(note))
}
