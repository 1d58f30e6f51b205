/*
 * Holds one visit as an immutable record with null, false or zero defaults, so partial data still
 * builds an instance.
 */
package com.telnerio.mobile.data.model

/**
 * Checklist and photos default to null rather than empty lists, and distanceMeters defaults to
 * null, so an unknown distance stays distinct from zero.
 */
data class EsmVisit(
    val id: String? = null,
    val engineerName: String? = null,
    val mine: Boolean = false,
    val plannedAt: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val arrivedAt: String? = null,
    val leftAt: String? = null,
    val distanceMeters: Double? = null,
    val workMinutes: Int = 0,
    val findings: String? = null,
    val workDone: String? = null,
    val result: String? = null,
    val resultText: String? = null,
    val checklist: List<EsmChecklistItem>? = null,
    val customerName: String? = null,
    val hasSignature: Boolean = false,
    val photos: List<EsmFile>? = null,
    val canWork: Boolean = false
)
