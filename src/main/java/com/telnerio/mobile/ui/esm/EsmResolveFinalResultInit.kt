/*
 * Each call builds a new nullable mutable state starting at null; while it stays null, the ticket
 * form's submit button is disabled.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object EsmResolveFinalResultInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
