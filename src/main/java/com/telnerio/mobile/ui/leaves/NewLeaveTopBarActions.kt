/*
 * Top bar actions content that shows one refresh action, whose handler is a reference to the view
 * model's loadTypes.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.ui.components.RefreshAction

internal class NewLeaveTopBarActions(
    private val vm: NewLeaveViewModel,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    RefreshAction(vm::loadTypes)
  }
}
