package com.telnerio.mobile.data.model

/** A helpdesk urgency level, optionally tied to a category. */
data class TicketUrgencyLevel(
    val id: String = "",
    val name: String? = null,
    val confidential: Boolean = false,
    val categoryId: String? = null,
    val notifyAdmins: Boolean = false,
)
