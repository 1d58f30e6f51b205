/*
 * Sends an approval for one id, wrapping the note in an ItNoteBody even when the note is null.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItNoteBody
import okhttp3.ResponseBody
import retrofit2.Response

internal class ItApproveCall(
    private val id: String, private val note: String?
) {
    suspend operator fun invoke(service: ApiService): Response<ResponseBody> = service.itApprove(id, ItNoteBody(note))
}
