package com.telnerio.mobile.data.model

/** A helpdesk priority code with its text. */
data class TicketPriority(
    val code: String? = null,
    val text: String? = null,
)
