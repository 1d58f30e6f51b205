package com.telnerio.mobile.data.model

/** A select option as {code, text}. */
data class ItOpt(
    val code: String? = null,
    val text: String? = null,
)
