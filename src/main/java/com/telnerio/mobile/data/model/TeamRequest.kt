package com.telnerio.mobile.data.model

/** A team request waiting for my decision. */
data class TeamRequest(
    val id: String = "",
    val employeeName: String? = null,
    val type: String? = null,
    val typeText: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val days: Double? = null,
    val reason: String? = null,
    val createdAt: String? = null,
)
