/*
 * Callback that writes each string it receives into the shared nullable state, replacing any
 * earlier value.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

internal class EqStatusSetter(
    private val eqStatusState: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        eqStatusState.value = value
    }
}
