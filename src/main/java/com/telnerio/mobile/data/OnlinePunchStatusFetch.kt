/*
 * Suspending callable that returns the raw Retrofit response of the punch status request.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.PunchStatus
import retrofit2.Response

internal object OnlinePunchStatusFetch {
    suspend operator fun invoke(service: ApiService): Response<PunchStatus> = service.punchStatus()
}
