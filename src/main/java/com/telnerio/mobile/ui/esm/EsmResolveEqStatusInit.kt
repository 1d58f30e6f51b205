/*
 * Each call builds a new nullable mutable state preset to the status value "InService" rather than
 * null.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object EsmResolveEqStatusInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf("InService")
}
