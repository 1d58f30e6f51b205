package com.telnerio.mobile.data.model

/** One payslip with its lines. */
data class PayslipDetail(
    val runId: String? = null,
    val lineId: String? = null,
    val displayName: String = "",
    val gross: Double? = null,
    val deductions: Double? = null,
    val net: Double? = null,
    val currency: String? = null,
    val lines: List<PayslipLine> = emptyList(),
)
