/*
 * Returns a handler storing input in actionState, truncated to 2000 characters.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal fun onChangeEsmResolveAction(
    actionState: MutableState<String>,
): (String) -> Unit = {
    actionState.value = it.take(2000)
}
