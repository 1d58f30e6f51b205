/*
 * Fills the category dropdown with one inert header row per group, followed by that group's
 * clickable category rows, which all close the menu through the shared expanded state.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telnerio.mobile.data.model.TicketCategory

/** Menu content: categories are grouped by groupText; a group header is a non-clickable item. */
internal class CategoryPickerMenuContent(
    private val categories: List<TicketCategory>,
    private val onSelect: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Groups keep first-seen order; a null groupText lands in a group keyed by the empty
        // string, which shows as a blank header.
        categories.groupBy { it.groupText ?: "" }.forEach { (group, items) ->
            DropdownMenuItem(
                text = { CategoryPickerGroupHeader(group)() },
                onClick = CategoryPickerNoOp,
            )
            items.forEach { category ->
                val onClick = remember(category, onSelect, expanded) {
                    // Remembered so each row keeps one handler object across recompositions.
                    CategoryPickerSelect(category, onSelect, expanded)
                }
                DropdownMenuItem(
                    text = { CategoryPickerCategoryLabel(category)() },
                    onClick = onClick,
                )
            }
        }
    }
}
