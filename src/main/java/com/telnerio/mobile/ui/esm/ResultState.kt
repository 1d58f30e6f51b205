/*
 * Factory that returns a new nullable Compose string state, starting at null, on every call.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ResultState : Function0<MutableState<String?>> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
