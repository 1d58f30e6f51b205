package com.telnerio.mobile.data.model

/** A colleague who can stand in during a leave. */
data class Substitute(
    val id: String = "",
    val name: String = "",
)
