package com.telnerio.mobile.data.model

/** Body of leaves/preview. */
data class LeavePreviewRequest(
    val leaveTypeId: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val substituteEmployeeId: String? = null,
)
