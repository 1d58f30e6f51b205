package com.telnerio.mobile.data.model

/** A member of the manager's team. */
data class TeamMember(
    val id: String = "",
    val fullName: String? = null,
    val jobTitle: String? = null,
    val todayStatus: String? = null,
    val todayStatusText: String? = null,
)
