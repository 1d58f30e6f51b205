/*
 * Input callback that stores at most the first six characters typed. For example, "1234567" is
 * stored as "123456".
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class KmFilter(
    private val kmState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        kmState.value = value.take(6)
    }
}
