/*
 * Makes a new holder for the opened FAQ card each time it is called, starting with no card open.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Opened FAQ card (null = none).
internal object NewTicketOpenedFaqDefault : Function0<MutableState<String?>> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
