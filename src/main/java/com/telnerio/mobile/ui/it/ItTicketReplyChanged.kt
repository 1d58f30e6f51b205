/*
 * Writes each new reply text into the shared reply state.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ItTicketReplyChanged(private val reply: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { reply.value = it }
}
