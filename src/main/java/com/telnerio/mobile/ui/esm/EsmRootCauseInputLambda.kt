package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

/**
 * Root cause: capped at 2000 characters on the UI side.
 */
internal fun onChangeEsmResolveRootCause(
    rootCauseState: MutableState<String>,
): (String) -> Unit = {
    rootCauseState.value = it.take(2000)
}
