package com.telnerio.mobile.data.model

/** Body of a visit check-out: the outcome code, notes and whom the user met. */
data class CheckOutRequest(
    val outcome: String? = null,
    val notes: String? = null,
    val contactMet: String? = null,
    val followUp: Boolean = false,
    val followUpDate: String? = null,
    val value: String? = null,
)
