package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Details of the problem, free text.
internal object NewTicketDescriptionDefault : Function0<MutableState<String>> {
    /**
     * Returns a new state each call, starting with an empty description.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
