package com.telnerio.mobile.data.model

/** The signed-in user: profile and the feature flags that choose the tabs. */
data class Me(
    val fullName: String? = null,
    val jobTitle: String? = null,
    val departmentName: String? = null,
    val branchName: String? = null,
    val companyName: String? = null,
    val mobileAttendance: String? = null,
    val canPunch: Boolean = false,
    val fieldVisits: Boolean = false,
    val it: Boolean = false,
    val esm: Boolean = false,
    val isManager: Boolean = false,
    val mustChangePassword: Boolean = false,
    val attendanceOnly: Boolean = false,
    val showHome: Boolean = true,
    val showAttendance: Boolean = true,
    val showLeaves: Boolean = true,
    val showPayslips: Boolean = true,
)
