package com.telnerio.mobile.data.model

/** A reason for cancel or reopen. */
data class ReasonRequest(
    val reason: String = "",
)
