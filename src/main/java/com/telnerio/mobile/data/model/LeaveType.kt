package com.telnerio.mobile.data.model

/** A leave type to pick from. */
data class LeaveType(
    val id: String = "",
    val name: String = "",
)
