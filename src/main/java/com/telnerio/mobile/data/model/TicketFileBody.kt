package com.telnerio.mobile.data.model

/** An attachment to upload, base64 encoded. */
data class TicketFileBody(
    val name: String? = null,
    val contentType: String? = null,
    val data: String? = null,
)
