package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Closes the category picker's dropdown menu. */
internal class CategoryPickerCloseMenu(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only closes the menu; the current selection is left untouched.
        expanded.value = false
    }
}
