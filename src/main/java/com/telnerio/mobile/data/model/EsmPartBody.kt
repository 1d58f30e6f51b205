/*
 * All fields accept null, but only visitId may be left out.
 */
package com.telnerio.mobile.data.model

data class EsmPartBody(
    val partId: String?,
    val partName: String?,
    val quantity: Double?,
    val serialOrLot: String?,
    val visitId: String? = null,
)
