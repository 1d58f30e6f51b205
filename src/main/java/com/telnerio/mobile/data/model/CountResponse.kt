package com.telnerio.mobile.data.model

/** A bare count, e.g. unread notifications. */
data class CountResponse(
    val count: Int = 0,
)
