package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Закрывает выпадающее меню пикера категорий. */
internal class CategoryPickerCloseMenu(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only closes the menu; the current selection is left untouched.
        expanded.value = false
    }
}
