package com.telnerio.mobile.data.model

/** A reply with attachments. */
data class TicketReplyBody(
    val text: String = "",
    val files: List<TicketFileBody> = emptyList(),
)
