/*
 * Draws the navigation bar's items as a composable RowScope function. It filters the MainTab
 * values by the current user's flags, keeps their declared order, and marks the item equal to tab
 * as selected. Each click passes its tab and the shared tabName state to selectTab, and each icon
 * is given pendingTeam.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.telnerio.mobile.data.model.Me

private class NavigationBarContent(
    val meState: State<Me?>,
    val tab: MainTab,
    val tabName: MutableState<String>,
    val pendingTeam: State<Int>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val me = readMe(meState)
        // With no user loaded yet, Visits is hidden and Payslips stays visible, because
        // attendanceOnly falls back to false.
        val showVisits = me != null && me.fieldVisits
        val visibleTabs = MainTab.values().filter { t ->
            when (t) {
                MainTab.Visits -> showVisits
                // Payslips are hidden for attendance-only users and when field visits are shown.
                MainTab.Payslips -> !(readMe(meState)?.attendanceOnly ?: false) && !showVisits
                else -> true
            }
        }
        visibleTabs.forEach { t ->
            val selected = t == tab
            scope.NavigationBarItem(
                selected = selected,
                onClick = remember(tabName, t) { { selectTab(t, tabName) } },
                icon = { tabIcon(t, pendingTeam) },
                label = { tabLabel(t) },
            )
        }
    }
}
