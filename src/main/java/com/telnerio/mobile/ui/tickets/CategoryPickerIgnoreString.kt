package com.telnerio.mobile.ui.tickets

/** Empty handler for a category selection. */
internal object CategoryPickerIgnoreString : (String) -> Unit {
    /**
     * Ignores the value; as an object, the same instance is reused for every caller.
     */
    override fun invoke(value: String) = Unit
}
