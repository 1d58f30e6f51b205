package com.telnerio.mobile.data.model

/**
 * Ticket activity event.
 */
data class EsmEvent(
    val at: String? = null,
    val kind: String? = null,
    val text: String? = null,
    val byName: String? = null,
)
