package com.telnerio.mobile.data.model

/** One notification in the list. */
data class NotificationItem(
    val id: String = "",
    val title: String? = null,
    val body: String? = null,
    val type: String? = null,
    val link: String? = null,
    val isRead: Boolean = false,
    val createdAt: String? = null,
)
