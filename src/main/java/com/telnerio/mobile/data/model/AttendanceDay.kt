package com.telnerio.mobile.data.model

/** One day of the attendance month; status is the 1..7 code StatusColors maps to a colour. */
data class AttendanceDay(
    val date: String? = null,
    val status: Int = 0,
    val statusText: String? = null,
    val checkIn: String? = null,
    val checkOut: String? = null,
    val lateMinutes: Int = 0,
)
