/*
 * Each call builds a new mutable state starting as an empty string, so callers never share one
 * holder.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object EsmResolveConfirmedByInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
