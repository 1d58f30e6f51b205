package com.telnerio.mobile.ui.tickets

import com.telnerio.mobile.data.model.TicketFaq

/** "Problem solved": marks [faq] as solved through [vm]. */
internal class NewTicketFaqSolve(
    private val faq: TicketFaq,
    private val vm: NewTicketViewModel,
) : () -> Unit {
    override fun invoke() {
        // A FAQ with a null id is skipped without any notice.
        faq.id?.let(vm::solved)
    }
}
