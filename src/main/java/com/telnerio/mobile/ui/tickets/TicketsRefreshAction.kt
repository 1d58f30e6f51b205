/*
 * Delegates to the tickets view model's refresh each time it is invoked.
 */
package com.telnerio.mobile.ui.tickets

internal class TicketsRefreshAction(private val vm: TicketsViewModel) : () -> Unit {

    override fun invoke() {
        vm.refresh()
    }
}
