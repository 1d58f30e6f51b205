/*
 * Sets the shared showNew state to true, so any composable that reads it recomposes.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

internal class EsmEquipmentNewTicketAction(
    private val showNew: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showNew.value = true
    }
}
