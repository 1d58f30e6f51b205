/*
 * Creates a new mutable text state starting empty on every call, for the reply draft.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketDetailReplyInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
