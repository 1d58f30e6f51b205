package com.telnerio.mobile.data.model

/** Id of a created item. */
data class IdResponse(
    val id: String? = null,
)
