package com.telnerio.mobile.data.model

/** One message of a ticket conversation; kind Event is a system entry. */
data class TicketMessage(
    val id: String = "",
    val kind: String? = null,
    val body: String? = null,
    val author: String? = null,
    val at: String? = null,
    val isMine: Boolean = false,
    val fromMe: Boolean = false,
    val files: List<TicketFile> = emptyList(),
)
