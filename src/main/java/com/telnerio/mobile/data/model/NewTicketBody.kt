package com.telnerio.mobile.data.model

/** Body of a new helpdesk ticket. */
data class NewTicketBody(
    val categoryId: String? = null,
    val urgencyId: String? = null,
    val priority: String? = null,
    val subject: String? = null,
    val description: String? = null,
    val files: List<TicketFileBody> = emptyList(),
    /** The FAQ article the user read last before filing anyway. */
    val faqId: String? = null,
)
