package com.telnerio.mobile.ui.tickets

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Arrow icon of the category picker; reflects the [expanded] state. */
internal class CategoryPickerTrailingIcon(
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reads expanded.value during composition, so the arrow recomposes whenever the menu opens
        // or closes.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}
