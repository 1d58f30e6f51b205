package com.telnerio.mobile.ui.esm

import android.content.Context

/**
 * Action of the start-visit button: runs via `withLocation` the action that
 * triggers `vm.startVisit(context)`.
 */
internal class StartVisitWithLocation(
    private val withLocation: (() -> Unit) -> Unit,
    private val vm: EsmTicketViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Starting the visit is handed to withLocation, which decides whether and when it runs.
        withLocation(StartVisitAction(vm, context))
    }
}
