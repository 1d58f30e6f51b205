package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** onValueChange of the reason field: keeps at most 500 characters. */
internal class ReasonChangeHandler(private val reason: MutableState<String>) : (String) -> Unit {
    /**
     * Longer input, including pasted text, is cut to its first 500 characters.
     */
    override fun invoke(it: String) { reason.value = it.take(500) }
}
