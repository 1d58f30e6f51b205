/*
 * Passes a chosen planned leave's start date, end date and substitute employee id, in that order,
 * to onNewLeaveFrom.
 */
package com.telnerio.mobile.ui.main

import com.telnerio.mobile.data.model.PlannedLeave

internal class PlannedLeaveSelected(
    val onNewLeaveFrom: (String, String, String) -> Unit,
) : (PlannedLeave) -> Unit {
    override fun invoke(p: PlannedLeave) {
        onNewLeaveFrom(p.startDate, p.endDate, p.substituteEmployeeId)
    }
}
