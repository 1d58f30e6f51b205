package com.telnerio.mobile.data.model

/** Body of attendance/punch: the GPS fix. */
data class PunchRequest(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracyMeters: Double? = null,
    val isMock: Boolean = false,
)
