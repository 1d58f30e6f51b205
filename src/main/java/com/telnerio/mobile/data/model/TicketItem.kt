package com.telnerio.mobile.data.model

/** An item of the ticket list. */
data class TicketItem(
    val id: String? = null,
    val number: String? = null,
    val subject: String? = null,
    val category: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val createdAt: String? = null,
    val lastActivityAt: String? = null,
    val dueAt: String? = null,
    val rating: Int? = null,
    val needsMe: Boolean = false,
    val canRate: Boolean = false,
)
