package com.telnerio.mobile.data.model

/** An FAQ entry offered before a ticket is filed. */
data class TicketFaq(
    val id: String = "",
    val title: String? = null,
    val category: String? = null,
    val content: String? = null,
)
