/*
 * Holds one ticket's data as an immutable value: identity and status codes with text, equipment
 * and coverage details, customer site and coordinates, reporter and deadline data, closure cause
 * analysis, and nested lists of visits, parts and events. Every property has a default, so an
 * instance can be built from any subset of values. Absent strings, numbers and lists become null,
 * while every Boolean becomes false.
 */
package com.telnerio.mobile.data.model

/**
 * As a data class, equality, hashCode and copy cover every constructor property, including the
 * nested lists. Since all properties are val, a change means building a new instance with copy. A
 * ticket built without canWork or canClose reports false for both.
 */
data class EsmTicket(
    val id: String? = null,
    val number: String? = null,
    val title: String? = null,
    val description: String? = null,
    val type: String? = null,
    val typeText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val status: String? = null,
    val statusText: String? = null,

    val equipmentId: String? = null,
    val assetNo: String? = null,
    val modelName: String? = null,
    val serialNumber: String? = null,

    val customerName: String? = null,
    val siteName: String? = null,
    val department: String? = null,
    val location: String? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,

    val equipmentStatus: String? = null,
    val equipmentStatusText: String? = null,
    val coverageText: String? = null,
    val coverageNote: String? = null,
    val laborCovered: Boolean = false,
    val partsCovered: Boolean = false,

    val reporterName: String? = null,
    val reporterPhone: String? = null,
    val openedAt: String? = null,
    val resolutionDueAt: String? = null,
    val slaState: String? = null,
    val remainingHours: Double? = null,
    val waitReason: String? = null,

    val isRepeat: Boolean = false,
    val repeatOfNumber: String? = null,

    val pmChecklist: List<String>? = null,
    val engineers: List<String>? = null,

    val visits: List<EsmVisit>? = null,
    val parts: List<EsmPart>? = null,
    val events: List<EsmEvent>? = null,

    // Ticket closure cause analysis
    val failureCategory: String? = null,
    val rootCause: String? = null,
    val correctiveAction: String? = null,
    val finalResult: String? = null,

    val canWork: Boolean = false,
    val canClose: Boolean = false,
)
