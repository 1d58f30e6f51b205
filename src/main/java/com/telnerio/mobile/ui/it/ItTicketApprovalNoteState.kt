/*
 * Supplies a fresh empty text state for an approval note, as a reusable factory.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ItTicketApprovalNoteState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
