package com.telnerio.mobile.data.model

/** A pre-planned leave period that can prefill the leave form. */
data class PlannedLeave(
    val startDate: String = "",
    val endDate: String = "",
    val substituteEmployeeId: String = "",
    val leaveTypeId: String? = null,
    val leaveTypeName: String? = null,
)
