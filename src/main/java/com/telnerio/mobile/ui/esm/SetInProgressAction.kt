package com.telnerio.mobile.ui.esm

/** Action that calls `vm.setStatus("InProgress", null)`. */
internal class SetInProgressAction(private val vm: EsmTicketViewModel) : () -> Unit {
    /**
     * Goes straight to InProgress with no reason dialog, so the reason is always null.
     */
    override fun invoke() { vm.setStatus("InProgress", null) }
}
