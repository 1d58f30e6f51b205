package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Action that sets `showPart = true`. */
internal class ShowPartAction(private val showPart: MutableState<Boolean>) : () -> Unit {
    /**
     * Only raises the flag; whatever reads showPart decides what is shown.
     */
    override fun invoke() { showPart.value = true }
}
