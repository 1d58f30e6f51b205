package com.telnerio.mobile.ui.tickets

/** Пустой обработчик нажатия для заголовков групп. */
internal object CategoryPickerNoOp : () -> Unit {
    /**
     * Clicking a group header does nothing, so the menu stays open.
     */
    override fun invoke() = Unit
}
