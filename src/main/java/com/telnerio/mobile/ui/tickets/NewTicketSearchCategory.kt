package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Category change: stores it and restarts the search at once. */
internal class NewTicketSearchCategory(
    private val vm: NewTicketViewModel,
    private val categoryId: MutableState<String>,
    private val subject: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // Stores the id before searching; unlike subject edits, this search passes true.
        categoryId.value = id
        vm.search(subject.value, id, true)
    }
}
