/*
 * Callback that writes each string it receives into the shared nullable result state, replacing
 * the previous value.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

internal class ResultSetter(
    private val resultState: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        resultState.value = value
    }
}
