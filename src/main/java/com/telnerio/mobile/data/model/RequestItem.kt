package com.telnerio.mobile.data.model

/** One of my generic requests. */
data class RequestItem(
    val id: String = "",
    val type: String? = null,
    val typeText: String? = null,
    val summary: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val createdAt: String? = null,
    val canCancel: Boolean = false,
)
