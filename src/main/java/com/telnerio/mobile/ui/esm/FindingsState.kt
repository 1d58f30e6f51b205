/*
 * Factory that returns a new Compose string state, starting empty, on every call.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FindingsState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
