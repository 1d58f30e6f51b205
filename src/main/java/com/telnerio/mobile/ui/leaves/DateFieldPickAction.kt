/*
 * Confirm callback that reports the picker's selected date, if there is one, through onPick, and
 * then closes by clearing the shared open flag.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

internal class DateFieldPickAction(
    private val pickerState: DatePickerState,
    private val onPick: (LocalDate) -> Unit,
    private val open: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    // The picker's selected millis are read as a UTC date.
    pickerState.selectedDateMillis?.let { millis ->
      onPick(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
    }
    // This runs even when nothing is selected, so confirming without a date still closes.
    open.value = false
  }
}
