package com.telnerio.mobile.data.model

/** Result of creating a ticket. */
data class ItTicketCreated(
    val id: String? = null,
    val number: String? = null,
    val pendingApproval: Boolean = false,
)
