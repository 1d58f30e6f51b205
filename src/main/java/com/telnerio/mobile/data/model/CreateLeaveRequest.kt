package com.telnerio.mobile.data.model

/** Body of a new leave request. */
data class CreateLeaveRequest(
    val leaveTypeId: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val reason: String? = null,
    val substituteEmployeeId: String? = null,
)
