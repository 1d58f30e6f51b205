package com.telnerio.mobile.data.model

/** A manager's note on approve or reject. */
data class DecisionRequest(
    val note: String? = null,
)
