package com.telnerio.mobile.data.model

/** A training course. */
data class TrainingItem(
    val id: String = "",
    val title: String? = null,
    val provider: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val hours: Double? = null,
    val status: String? = null,
    val statusText: String? = null,
)
