package com.telnerio.mobile.ui.esm

import android.content.Context
import com.telnerio.mobile.data.model.EsmVisit

/** Action passed to `withLocation` on check-in: `vm.checkIn` with the active visit's id (empty if null). */
internal class CheckInAction(private val vm: EsmTicketViewModel, private val context: Context, private val myActive: EsmVisit?) : () -> Unit {
    /**
     * Check-in is still called without an active visit, with an empty visit id.
     */
    override fun invoke() { vm.checkIn(context, myActive?.id ?: "") }
}
