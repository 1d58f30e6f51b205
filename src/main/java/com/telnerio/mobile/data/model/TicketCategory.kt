package com.telnerio.mobile.data.model

/** A helpdesk category. */
data class TicketCategory(
    val id: String = "",
    val name: String? = null,
    val confidential: Boolean = false,
    val description: String? = null,
    val groupText: String? = null,
)
