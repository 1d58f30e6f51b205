package com.telnerio.mobile.data.model

/** Helpdesk configuration for the new-ticket form. */
data class TicketMeta(
    val categories: List<TicketCategory> = emptyList(),
    val urgencyLevels: List<TicketUrgencyLevel> = emptyList(),
    val priorities: List<TicketPriority> = emptyList(),
)
