/*
 * Sends code unchanged to itScan, returning the Retrofit response holding an ItScan.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItScan
import retrofit2.Response

class ItScanCall(private val code: String) {
  suspend operator fun invoke(service: ApiService): Response<ItScan> = service.itScan(code)
}
