/*
 * Supplies a new Compose state for the selected day.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import java.time.LocalDate

/** Strip-selected day (defaults to today). */
internal object SelectedDayState : () -> MutableState<String> {
    /**
     * Holds today as yyyy-MM-dd text, read from the system clock on each call.
     */
    override fun invoke(): MutableState<String> = mutableStateOf(LocalDate.now().toString())
}
