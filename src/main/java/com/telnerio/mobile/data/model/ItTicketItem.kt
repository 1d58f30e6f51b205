/*
 * Holds the fields of one IT ticket item; every property has a default, so an instance can be
 * built with none of them set.
 */
package com.telnerio.mobile.data.model

/**
 * Text fields and rating default to null and the two flags to false; status and priority each pair
 * with a separate text property.
 */
data class ItTicketItem(
    val id: String? = null,
    val number: String? = null,
    val subject: String? = null,
    val category: String? = null,
    val icon: String? = null,
    val type: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val openedAt: String? = null,
    val assignee: String? = null,
    val assetTag: String? = null,
    val needsMe: Boolean = false,
    val canRate: Boolean = false,
    val rating: Int? = null,
)
