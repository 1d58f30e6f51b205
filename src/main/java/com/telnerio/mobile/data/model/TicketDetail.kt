package com.telnerio.mobile.data.model

/**
 * Detailed ticket card: all details, attachments, the whole conversation and what the user
 * can do with it (`can`).
 */
data class TicketDetail(
    val id: String? = null,
    val number: String? = null,
    val subject: String? = null,
    val description: String? = null,
    val category: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val assignee: String? = null,
    val createdAt: String? = null,
    val dueAt: String? = null,
    val resolvedAt: String? = null,
    val resolution: String? = null,
    val rating: Int? = null,
    val ratingComment: String? = null,
    val files: List<TicketFile> = emptyList(),
    val messages: List<TicketMessage> = emptyList(),
    val can: TicketActions = TicketActions(),
    val ratingOffer: TicketRatingOffer? = null,
)
