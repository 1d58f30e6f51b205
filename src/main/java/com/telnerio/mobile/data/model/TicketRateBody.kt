package com.telnerio.mobile.data.model

/** A rating of 1..5 with an optional comment. */
data class TicketRateBody(
    val rating: Int = 0,
    val comment: String? = null,
)
