package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class PlanClick(
    private val onPlan: (String?, String?) -> Unit,
    private val selectedDay: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val day = selectedDay.value
        // String comparison orders days correctly only if selectedDay also uses this yyyy-MM-dd
        // form.
        val today = LocalDate.now().toString()
        // A day in the past is not offered as the preset date.
        onPlan(null, day.takeIf { it >= today })
    }
}
