package com.telnerio.mobile.data.model

/** Reply to a visit check-in or unplanned start; visitId is the server id of the started visit. */
data class CheckInResponse(
    val visitId: String? = null,
    val status: String? = null,
    val distanceMeters: Double? = null,
    val message: String? = null,
)
