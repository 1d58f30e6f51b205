/*
 * Fetches one equipment record by id through esmEquipment and defines EsmEquipment, the typed body
 * of that response. Callers must null-check each field before use, including the history list.
 * canOpenTicket is the one non-null field, and it reads false when not set.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmEquipment
import retrofit2.Response

/**
 * The id is passed through untouched, and a non-success Response still comes back to the caller.
 */
suspend fun ApiService.esmEquipmentRequest(id: String): Response<EsmEquipment> = esmEquipment(id)

/**
 * Equipment details. All fields are optional and default to null.
 */
data class EsmEquipment(
    val id: String? = null,
    val assetNo: String? = null,
    val modelName: String? = null,
    val manufacturer: String? = null,
    val serialNumber: String? = null,
    val customerName: String? = null,
    val siteName: String? = null,
    val department: String? = null,
    val location: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val coverageText: String? = null,
    val coverageNote: String? = null,
    val warrantyEnd: String? = null,
    val nextPmDue: String? = null,
    val lastPmDate: String? = null,
    val openTicketId: String? = null,
    val openTicketNumber: String? = null,
    val canOpenTicket: Boolean = false,
    val history: List<EsmHistory>? = null,
)
