/*
 * Keeps a reason to at most 1000 characters; longer input is cut.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ReasonLimitAction(
    private val reason: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it.take(1000)
    }
}
