/*
 * Renders the today card, deciding from the current user whether attendance punching is enabled.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.Me

private class TodayCardItem(
    private val data: HomeData,
    private val me: Me?,
    private val onOpenPunch: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        val raw = me?.mobileAttendance
        // True only when the value is non-null, non-blank and not "None" in any letter case; for
        // example, null, "  " or "none" all give false.
        val attendanceEnabled = !raw.isNullOrBlank() && !raw.equals("None", ignoreCase = true)
        TodayCard(data.today, attendanceEnabled, onOpenPunch)
    }
}
