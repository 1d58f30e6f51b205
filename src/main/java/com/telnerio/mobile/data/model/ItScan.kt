package com.telnerio.mobile.data.model

/** The scanned asset card. */
data class ItScan(
    val id: String? = null,
    val tag: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val status: String? = null,
    val holder: String? = null,
    val mine: Boolean = false,
    val canReport: Boolean = false,
    val openTickets: List<ItTicketItem> = emptyList(),
)
