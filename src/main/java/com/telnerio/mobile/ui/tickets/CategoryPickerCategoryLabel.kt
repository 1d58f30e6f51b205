package com.telnerio.mobile.ui.tickets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.TicketCategory

/** Category label; confidential ones are marked with a lock. */
internal class CategoryPickerCategoryLabel(
    private val category: TicketCategory,
) {
    @Composable
    operator fun invoke() {
        // The prefix appears only when confidential is exactly true; a null name renders empty.
        Text((if (category.confidential == true) "\uD83D\uDD12 " else "") + (category.name ?: ""))
    }
}
