package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// ID of the chosen category (empty = none).
internal object NewTicketCategoryIdDefault : Function0<MutableState<String>> {
    /**
     * Returns a new state each call, starting empty, meaning no category chosen.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
