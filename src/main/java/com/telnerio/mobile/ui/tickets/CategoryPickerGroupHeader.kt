/*
 * Draws a category group's name as a header row inside the category dropdown menu.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Header of a category group in the dropdown menu. */
internal class CategoryPickerGroupHeader(
    private val group: String,
) {
    @Composable
    operator fun invoke() {
        // Bold primary-colored text sets the header apart from the selectable category rows.
        Text(
            text = group,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
    }
}
