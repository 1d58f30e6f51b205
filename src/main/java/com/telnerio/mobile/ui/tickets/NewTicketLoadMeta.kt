package com.telnerio.mobile.ui.tickets

/** Reloads the metadata of the new ticket form. */
internal class NewTicketLoadMeta(
    private val vm: NewTicketViewModel,
) : () -> Unit {
    /**
     * Retry hook: each call asks vm to load metadata again.
     */
    override fun invoke() = vm.loadMeta()
}
