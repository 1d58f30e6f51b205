/*
 * Gathers report text, counts, checklist and photos; every field accepts null, yet only notes may
 * be omitted.
 */
package com.telnerio.mobile.data.model

data class EsmReportBody(
    val findings: String?,
    val workDone: String?,
    val result: String?,
    val workMinutes: Int?,
    val travelKm: Double?,
    val checklist: List<EsmChecklistItem>?,
    val customerName: String?,
    val signature: String?,
    val notes: String? = null,
    val equipmentStatus: String?,
    val photos: List<EsmFileBody>?,
)
