/*
 * Input callback that keeps only the digits, then at most four of them. For example, "1a2b34567"
 * is stored as "1234".
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class MinutesFilter(
    private val minutesState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        minutesState.value = value.filter { it.isDigit() }.take(4)
    }
}
