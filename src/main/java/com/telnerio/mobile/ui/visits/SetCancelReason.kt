package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState

/** Stores the cancel reason, capped at 300 characters. */
internal class SetCancelReason(private val reason: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        // Longer input is truncated rather than rejected.
        reason.value = text.take(300)
    }
}
