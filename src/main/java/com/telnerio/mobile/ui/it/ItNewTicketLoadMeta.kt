/*
 * Callback that asks the held ticket view model to run loadMeta.
 */
package com.telnerio.mobile.ui.it

internal class ItNewTicketLoadMeta(
    private val viewModel: ItNewTicketViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMeta()
    }
}
