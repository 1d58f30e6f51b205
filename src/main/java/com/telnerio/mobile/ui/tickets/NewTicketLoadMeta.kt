package com.telnerio.mobile.ui.tickets

/** Повторная загрузка метаданных формы нового тикета. */
internal class NewTicketLoadMeta(
    private val vm: NewTicketViewModel,
) : () -> Unit {
    /**
     * Retry hook: each call asks vm to load metadata again.
     */
    override fun invoke() = vm.loadMeta()
}
