/*
 * New-ticket fields; equipmentId, title and equipmentDown must be given, type defaults to
 * "Corrective" and assignToMe to true.
 */
package com.telnerio.mobile.data.model

data class EsmNewTicketBody(
    val equipmentId: String,
    val title: String,
    val description: String?,
    val priority: String?,
    val type: String? = "Corrective",
    val equipmentDown: Boolean,
    val assignToMe: Boolean = true,
)
