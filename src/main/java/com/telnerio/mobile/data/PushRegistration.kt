/*
 * Sends a push token to the service with a fixed platform and version, and returns the raw
 * response.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.PushTokenBody
import okhttp3.ResponseBody
import retrofit2.Response

/** The push token registration call. */
internal object PushRegistration {
    suspend operator fun invoke(service: ApiService, token: String): Response<ResponseBody> =
        service.registerPush(PushTokenBody(token, "android", "2.4"))
}
