package com.telnerio.mobile.data.model

/** Reply to a new helpdesk ticket. */
data class TicketCreated(
    val id: String? = null,
    val number: String? = null,
)
