/*
 * Each call builds a new nullable mutable state starting at null, so no failure category is
 * selected at first.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object EsmResolveFailureInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
