/*
 * Holds ready-made composable lambdas for the attendance tab, namely small icons and a tab
 * indicator, each with a fixed size and an AppColors tint so callers can pass them into slots
 * instead of building them inline. As vals, each lambda is created once with the object and then
 * shared.
 */
package com.telnerio.mobile.ui.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.ui.theme.AppColors

internal object AttendanceTabPieces {

    /**
     * The LazyItemScope receiver means this lambda can only be invoked inside a lazy list item;
     * 14dp keeps it small beside text.
     */
    internal val locationIcon: @Composable LazyItemScope.() -> Unit = {
        Icon(
            Icons.Filled.LocationOn, "위치",
            Modifier.size(14.dp),
            tint = AppColors.TextSecondaryMedium
        )
    }

    internal val refreshIcon: @Composable LazyItemScope.() -> Unit = {
        Icon(
            Icons.Filled.Refresh, "새로고침",
            Modifier.size(14.dp),
            tint = AppColors.Primary
        )
    }

    /**
     * Modifier.align(Alignment.CenterVertically) is reachable only through the RowScope receiver
     * and centers the indicator vertically within its Row.
     */
    internal val monthIndicator: @Composable RowScope.() -> Unit = {
        TabRowDefaults.PrimaryIndicator(
            modifier = Modifier.align(Alignment.CenterVertically),
            color = AppColors.Primary
        )
    }

    /**
     * With no receiver, this and listViewIcon fit any composable slot; both use 20dp and the same
     * tint.
     */
    internal val calendarViewIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.CalendarMonth, "캘린더 보기",
            Modifier.size(20.dp),
            tint = AppColors.TextSecondaryMain
        )
    }

    internal val listViewIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ViewList, "리스트 보기",
            Modifier.size(20.dp),
            tint = AppColors.TextSecondaryMain
        )
    }
}
