package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.TicketCategory

/** Category selection: passes its id to [onSelect] and closes the menu. */
internal class CategoryPickerSelect(
    private val category: TicketCategory,
    private val onSelect: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A category with a null id is not reported, yet the menu still closes.
        category.id?.let(onSelect)
        expanded.value = false
    }
}
