/*
 * Stores the priority picked in the dropdown into the shared state, unchecked.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Priority choice in the dropdown. */
internal class NewTicketSetPriority(
    private val priority: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        priority.value = value
    }
}
