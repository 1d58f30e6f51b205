/*
 * Fills a top bar row with a refresh action that calls the view model's refresh method directly.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.ui.components.RefreshAction

internal class VisitsTopBarContent(private val vm: VisitsViewModel) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        RefreshAction(vm::refresh)
    }
}
