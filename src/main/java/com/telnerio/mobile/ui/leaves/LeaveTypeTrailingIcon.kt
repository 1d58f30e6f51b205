/*
 * Draws the standard dropdown arrow icon. It reads the shared expanded flag on each composition,
 * so the icon follows whether the menu is open.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LeaveTypeTrailingIcon(
    private val expanded: MutableState<Boolean>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = expanded.value,
    )
  }
}
