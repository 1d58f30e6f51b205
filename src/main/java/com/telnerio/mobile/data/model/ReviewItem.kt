package com.telnerio.mobile.data.model

/** A performance review. */
data class ReviewItem(
    val id: String = "",
    val title: String? = null,
    val period: String? = null,
    val reviewer: String? = null,
    val score: Double? = null,
    val status: String? = null,
    val statusText: String? = null,
)
