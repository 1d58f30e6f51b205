package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState

/** Stores the cancel reason, capped at 300 characters. */
internal class SetCancelReason(private val reasonDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Longer input is truncated rather than rejected.
        reasonDelegate.value = it.take(300)
    }
}
