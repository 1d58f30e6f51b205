package com.telnerio.mobile.ui.esm

import android.content.Context

/**
 * Body do botão de iniciar visita: executa via `withLocation` a ação que
 * dispara `vm.startVisit(context)`.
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
