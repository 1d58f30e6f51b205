package com.telnerio.mobile.ui.esm

import android.content.Context
import com.telnerio.mobile.data.model.EsmVisit

/**
 * Action of the check-in button: runs via `withLocation` the action that triggers
 * `vm.checkIn(context, visitId)`.
 */
internal class CheckInWithLocation(
    private val withLocation: (() -> Unit) -> Unit,
    private val vm: EsmTicketViewModel,
    private val context: Context,
    private val myActive: EsmVisit?,
) : () -> Unit {
    override fun invoke() {
        // Check-in happens only when withLocation calls the action; myActive is the value passed
        // when this object was built.
        withLocation(CheckInAction(vm, context, myActive))
    }
}
