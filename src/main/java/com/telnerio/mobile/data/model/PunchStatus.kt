package com.telnerio.mobile.data.model

/** Today's punch state; day (yyyy-MM-dd) is stamped by the app. */
data class PunchStatus(
    val mode: String? = null,
    val todayState: String? = null,
    val todayCheckIn: String? = null,
    val todayCheckOut: String? = null,
    val day: String? = null,
)
