/*
 * Emits the rows of a substitute picker inside a column scope. Each row reports its choice through
 * onSelect first, then collapses the menu by writing false to the shared expanded state.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.Substitute

internal class SubstituteDropdownItems(
    private val required: Boolean,
    private val onSelect: (String?) -> Unit,
    private val expanded: MutableState<Boolean>,
    private val substitutes: List<Substitute>,
) {

    @Composable
    fun ColumnScope.Content() {
        // An optional substitute can be cleared again
        if (!required) {
            // Choosing None passes null to onSelect, so the caller gets no substitute id.
            DropdownMenuItem(
                text = { Text("None") },
                onClick = {
                    onSelect(null)
                    expanded.value = false
                },
            )
        }
        // Each row passes its substitute's id. A substitute with no name gets an empty label.
        for (s in substitutes) {
            DropdownMenuItem(
                text = { Text(s.name ?: "") },
                onClick = {
                    onSelect(s.id)
                    expanded.value = false
                },
            )
        }
    }
}
