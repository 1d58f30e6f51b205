/*
 * Stores each edit of the reason text, keeping only its first 1000 characters.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

internal class ReasonLimiter(private val reason: MutableState<String>) : (String) -> Unit {

    override fun invoke(it: String) {
        reason.value = it.take(1000)
    }
}
