/*
 * Places the shared refresh action in a top bar row, calling the tickets view model's refresh.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.ui.components.RefreshAction

@Composable
internal fun RowScope.TicketsTopBarRefresh(vm: TicketsViewModel) {
    RefreshAction(vm::refresh)
}
