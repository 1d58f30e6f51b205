package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Action that clears `waitFor`. */
internal class DismissStatusAction(private val waitFor: MutableState<String?>) : () -> Unit {
    /**
     * Same effect as CancelStatusAction; null means no wait state is chosen.
     */
    override fun invoke() { waitFor.value = null }
}
