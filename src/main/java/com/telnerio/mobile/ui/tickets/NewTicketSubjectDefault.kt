/*
 * Makes a new, empty subject holder each time a form needs one.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Subject of the ticket.
internal object NewTicketSubjectDefault : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
