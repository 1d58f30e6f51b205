/*
 * Renders a refresh action in a top-bar row, and a click on it calls the view model's refresh.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.ui.components.RefreshAction

internal class EsmEquipmentTopBarRefresh(
    private val vm: EsmEquipmentViewModel
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        RefreshAction(vm::refresh)
    }
}
