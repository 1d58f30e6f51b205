/*
 * Supplies a fresh empty text state for the reply field, as a reusable factory.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ItTicketReplyState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
