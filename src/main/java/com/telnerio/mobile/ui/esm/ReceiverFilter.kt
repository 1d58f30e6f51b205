/*
 * Input callback that stores the typed text cut to its first 150 characters, with no other
 * filtering.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class ReceiverFilter(
    private val receiverState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        receiverState.value = value.take(150)
    }
}
