package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** onClick of the cancel button: clears `waitFor`. */
internal class CancelStatusAction(private val waitFor: MutableState<String?>) : () -> Unit {
    /**
     * Cancelling only clears waitFor; setStatus is not called, so the status stays as it was.
     */
    override fun invoke() { waitFor.value = null }
}
