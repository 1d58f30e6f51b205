/*
 * Sets tabName to "Attendance" through setTabName when invoked without arguments.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.MutableState

internal class SelectAttendanceTab(
    val tabName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setTabName(tabName, "Attendance")
    }
}
