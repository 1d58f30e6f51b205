/*
 * Returns a handler storing input in confirmedByState, truncated to 150 characters.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal fun onChangeEsmResolveConfirmedBy(
    confirmedByState: MutableState<String>,
): (String) -> Unit = {
    confirmedByState.value = it.take(150)
}
