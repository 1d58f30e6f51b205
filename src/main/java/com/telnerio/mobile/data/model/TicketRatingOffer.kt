package com.telnerio.mobile.data.model

/** Why the user is asked to rate a ticket, shown above the stars. */
data class TicketRatingOffer(
    val reasonText: String? = null,
)
