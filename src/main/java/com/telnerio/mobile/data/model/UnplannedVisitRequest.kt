package com.telnerio.mobile.data.model

/** Body of an unplanned visit start: the customer, purpose and GPS fix. */
data class UnplannedVisitRequest(
    val customerId: String = "",
    val purposeId: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyMeters: Double? = null,
    val isMock: Boolean = false,
)
