package com.telnerio.mobile.data.model

/** Today's attendance on the home card. */
data class TodayAttendance(
    val status: Int = 0,
    val statusText: String? = null,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val lateMinutes: Int = 0,
)
