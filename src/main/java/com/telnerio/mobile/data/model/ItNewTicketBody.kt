package com.telnerio.mobile.data.model

/** Body for opening a new IT ticket. */
data class ItNewTicketBody(
    val type: String = "Incident",
    val categoryId: String? = null,
    val subject: String? = null,
    val description: String? = null,
    val impact: Int = 1,
    val urgency: Int = 2,
    val assetId: String? = null,
    val location: String? = null,
    val contactPhone: String? = null,
    val fields: Map<String, String> = emptyMap(),
    val qr: Boolean = false,
    val files: List<TicketFileBody> = emptyList(),
)
