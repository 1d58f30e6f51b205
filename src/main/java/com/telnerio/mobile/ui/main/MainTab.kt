/*
 * Defines the fixed set of main tabs, each pairing a string resource id for its title with a
 * filled Material icon.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector

import com.telnerio.mobile.R

/** Main tab definitions. */
enum class MainTab(val titleRes: Int, val icon: ImageVector) {
    /**
     * Declaration order sets each entry's ordinal and the order of entries, so reordering these
     * lines changes both for any code that relies on them.
     */
    Home(R.string.tab_home, Icons.Filled.Home),
    Attendance(R.string.tab_attendance, Icons.Filled.Fingerprint),
    Visits(R.string.tab_visits, Icons.Filled.Place),
    Leaves(R.string.tab_leaves, Icons.Filled.EventNote),
    Payslips(R.string.tab_payslips, Icons.Filled.ReceiptLong),
    More(R.string.tab_more, Icons.Filled.MoreHoriz),
}
