/*
 * Passes code straight to ApiService.esmScan and returns its EsmEquipment response.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmEquipment
import retrofit2.Response

suspend fun esmScanCall(service: ApiService, code: String): Response<EsmEquipment> =
    service.esmScan(code)
