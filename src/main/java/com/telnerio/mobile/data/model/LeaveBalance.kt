package com.telnerio.mobile.data.model

/** Balance of one leave type for a year. */
data class LeaveBalance(
    val leaveTypeName: String? = null,
    val entitled: Double? = null,
    val used: Double? = null,
    val pending: Double? = null,
    val remaining: Double? = null,
)
