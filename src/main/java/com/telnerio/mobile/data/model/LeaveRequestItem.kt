package com.telnerio.mobile.data.model

/** One of my leave requests. */
data class LeaveRequestItem(
    val id: String = "",
    val leaveTypeName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val days: Double? = null,
    val reason: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val canCancel: Boolean = false,
    val createdAt: String? = null,
)
