package com.telnerio.mobile.ui.tickets

/** Empty click handler for group headers. */
internal object CategoryPickerNoOp : () -> Unit {
    /**
     * Clicking a group header does nothing, so the menu stays open.
     */
    override fun invoke() = Unit
}
