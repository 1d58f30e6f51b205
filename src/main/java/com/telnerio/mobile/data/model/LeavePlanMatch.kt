package com.telnerio.mobile.data.model

/** Whether a leave matches the planned leave, with the text to show. */
data class LeavePlanMatch(
    val matches: Boolean = false,
    val text: String? = null,
)
