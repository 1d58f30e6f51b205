package com.telnerio.mobile.data.model

/** A payslip in the list. */
data class PayslipSummary(
    val runId: String? = null,
    val lineId: String? = null,
    val displayName: String = "",
    val net: Double? = null,
)
