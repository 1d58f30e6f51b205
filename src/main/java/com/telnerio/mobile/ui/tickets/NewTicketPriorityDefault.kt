/*
 * Makes a new priority holder for each form, set to the "Normal" code.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Chosen priority; starts at "Normal".
internal object NewTicketPriorityDefault : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("Normal")
}
