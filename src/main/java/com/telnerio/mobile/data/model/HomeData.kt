/*
 * Holds optional attendance, balances and payslip, plus two counts that default to zero.
 */
package com.telnerio.mobile.data.model

data class HomeData(
    val today: TodayAttendance? = null,
    val balances: List<LeaveBalance>? = null,
    val lastPayslip: PayslipSummary? = null,
    val unreadNotifications: Int = 0,
    val pendingTeamRequests: Int = 0
)
