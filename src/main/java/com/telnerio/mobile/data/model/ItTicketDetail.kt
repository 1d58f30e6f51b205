/*
 * Holds the full details of one IT ticket, including its text, status, dates, rating, approval,
 * files, messages and allowed actions.
 */
package com.telnerio.mobile.data.model

/**
 * Every scalar defaults to null and each list to empty, so a partly filled ticket can be built;
 * mine alone defaults to true, and can defaults to a fresh ItActions.
 */
data class ItTicketDetail(
    val id: String? = null,
    val number: String? = null,
    val subject: String? = null,
    val description: String? = null,
    val category: String? = null,
    val type: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val assignee: String? = null,
    val assetTag: String? = null,
    val assetName: String? = null,
    val openedAt: String? = null,
    val dueAt: String? = null,
    val resolvedAt: String? = null,
    val resolution: String? = null,
    val cancelReason: String? = null,
    val rating: Int? = null,
    val ratingComment: String? = null,
    val fields: List<ItFieldValue> = emptyList(),
    val approval: ItApproval? = null,
    val requester: String? = null,
    val mine: Boolean = true,
    val files: List<ItFile> = emptyList(),
    val messages: List<ItMessage> = emptyList(),
    val can: ItActions = ItActions(),
)
