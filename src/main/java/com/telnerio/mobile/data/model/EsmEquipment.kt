package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.model.EsmEquipment
import retrofit2.Response

/**
 * Fetches one equipment record by id, parsed as EsmEquipment.
 */
suspend fun ApiService.esmEquipmentRequest(id: String): Response<EsmEquipment> = esmEquipment(id)
