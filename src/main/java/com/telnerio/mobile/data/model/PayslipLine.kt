package com.telnerio.mobile.data.model

/** One earning or deduction line of a payslip. */
data class PayslipLine(
    val name: String? = null,
    val amount: Double? = null,
    val deduction: Boolean = false,
)
