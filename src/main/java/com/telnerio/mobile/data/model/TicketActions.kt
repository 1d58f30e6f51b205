package com.telnerio.mobile.data.model

/** What the user may do with a ticket. */
data class TicketActions(
    val reply: Boolean = false,
    val rate: Boolean = false,
    val reopen: Boolean = false,
    val withdraw: Boolean = false,
)
