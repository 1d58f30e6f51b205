package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Body que limpa `waitFor`. */
internal class ClearWaitForAction(private val waitFor: MutableState<String?>) : () -> Unit {
    /**
     * Same effect as ClearWaitForClickAction; null means no wait state is chosen.
     */
    override fun invoke() { waitFor.value = null }
}
