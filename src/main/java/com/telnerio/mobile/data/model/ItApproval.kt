/*
 * Holds six nullable approval strings, each null by default, so no field is required.
 */
package com.telnerio.mobile.data.model

data class ItApproval(
    val mode: String? = null,
    val stage: String? = null,
    val stageText: String? = null,
    val approver: String? = null,
    val approvedAt: String? = null,
    val approvedBy: String? = null
)
