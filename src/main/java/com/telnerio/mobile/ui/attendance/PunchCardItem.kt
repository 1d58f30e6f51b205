package com.telnerio.mobile.ui.attendance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.ui.components.ScreenState

/** List item with the punch card. */
internal fun punchCardItem(
    onPunch: () -> Unit,
    vm: AttendanceViewModel,
    punch: State<ScreenState<PunchStatus>>,
    punching: State<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    PunchCard(punch.value, punching.value, onPunch, { vm.refresh() })
}
