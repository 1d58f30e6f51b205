package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Body do onValueChange do campo de motivo: guarda no máximo 500 caracteres. */
internal class ReasonChangeHandler(private val reason: MutableState<String>) : (String) -> Unit {
    /**
     * Longer input, including pasted text, is cut to its first 500 characters.
     */
    override fun invoke(it: String) { reason.value = it.take(500) }
}
