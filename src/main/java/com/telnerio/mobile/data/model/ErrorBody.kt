package com.telnerio.mobile.data.model

/** Error reply body: {"error": "text"}. */
data class ErrorBody(
    val error: String? = null,
)
