/*
 * Carries one position fix: coordinates, an optional accuracy and a mock flag.
 */
package com.telnerio.mobile.data.model

data class VisitLocationRequest(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double?,
    val isMock: Boolean,
)
