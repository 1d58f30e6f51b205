package com.telnerio.mobile.ui.esm

import android.content.Context

/** Action passed to `withLocation` when starting the visit: `vm.startVisit(context)`. */
internal class StartVisitAction(private val vm: EsmTicketViewModel, private val context: Context) : () -> Unit {
    /**
     * Called by withLocation; uses the context captured at construction.
     */
    override fun invoke() { vm.startVisit(context) }
}
