/*
 * Supplies a new mutable string state, starting empty, on each call.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ItKbQueryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
