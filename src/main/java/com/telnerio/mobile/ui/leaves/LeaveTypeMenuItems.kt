/*
 * Builds one dropdown entry for each leave type, in list order. Picking an entry reports that
 * type's id through onSelect and then collapses the menu through the shared expanded flag.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.LeaveType

internal class LeaveTypeMenuItems(
    private val types: List<LeaveType>,
    private val onSelect: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
    types.forEach { type ->
      DropdownMenuItem(
          text = { Text(type.name ?: "") },
          onClick = {
            onSelect(type.id)
            expanded.value = false
          },
      )
    }
  }
}
