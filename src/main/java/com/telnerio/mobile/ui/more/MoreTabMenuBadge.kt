/*
 * Renders a badge count as text, capping the number shown.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MoreTabMenuBadge(private val badge: Int) {
    @Composable
    operator fun invoke(badgeScope: RowScope) {
        // Counts above 99 collapse, so 150 shows "99+" while 99 shows "99".
        Text(if (badge > 99) "99+" else badge.toString())
    }
}
