package com.telnerio.mobile.data.model

/** An attachment of a ticket or message. */
data class TicketFile(
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
    val contentType: String? = null,
    val size: Long? = null,
)
