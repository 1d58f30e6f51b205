package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.TicketFaq

/** Accordion: toggles [expanded] for the given [faq] and records it in [openedFaq] when opening. */
internal class NewTicketFaqToggle(
    private val faq: TicketFaq,
    private val expanded: MutableState<Boolean>,
    private val openedFaq: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
        // Only opening records faq.id; closing keeps the last opened id, and a null id clears it.
        if (expanded.value) openedFaq.value = faq.id
    }
}
