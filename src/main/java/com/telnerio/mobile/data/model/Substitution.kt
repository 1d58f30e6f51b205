package com.telnerio.mobile.data.model

/** A leave where I stand in for a colleague. */
data class Substitution(
    val id: String = "",
    val employeeName: String? = null,
    val leaveTypeName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
