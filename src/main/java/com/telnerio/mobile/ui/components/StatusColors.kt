/*
 * Maps numeric attendance and leave status codes to theme colours and draws the attendance chip.
 * The chip uses that colour and is outlined only for code 7. Unknown codes fall back to gray.
 */
package com.telnerio.mobile.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.telnerio.mobile.ui.theme.statusBlue
import com.telnerio.mobile.ui.theme.statusGray
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.theme.statusRed

/** Colour of an attendance status. */
fun attendanceColor(status: Int): Color = when (status) {
    1 -> statusGreen
    2 -> statusOrange
    // Codes 7 and 3 share red; the chip tells them apart by drawing 7 outlined.
    7, 3 -> statusRed
    4 -> statusBlue
    5, 6 -> statusGray
    else -> statusGray
}

fun leaveStatusColor(status: Int): Color = when (status) {
    1 -> statusOrange
    2 -> statusGreen
    3 -> statusRed
    else -> statusGray
}

@Composable
fun AttendanceStatusChip(status: Int, text: String?) {
    val color = attendanceColor(status)
    StatusChip(
        text = text ?: "—",
        color = color,
        outlined = attendanceOutlined(status),
    )
}

fun attendanceOutlined(status: Int): Boolean = status == 7
