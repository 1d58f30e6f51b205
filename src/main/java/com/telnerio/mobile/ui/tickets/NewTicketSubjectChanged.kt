package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Subject change: cuts it to 200 characters and restarts the search. */
internal class NewTicketSubjectChanged(
    private val vm: NewTicketViewModel,
    private val subject: MutableState<String>,
    private val categoryId: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer input is cut, e.g. 250 characters keep the first 200; search sees the cut value.
        subject.value = value.take(200)
        vm.search(subject.value, categoryId.value)
    }
}
