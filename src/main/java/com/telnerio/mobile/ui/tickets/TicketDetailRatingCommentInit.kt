/*
 * Creates a new mutable text state starting empty, one per call, for the rating comment.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketDetailRatingCommentInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
