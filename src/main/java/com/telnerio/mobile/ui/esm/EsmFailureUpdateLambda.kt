package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Selects the failure. */
internal fun onSelectEsmResolveFailure(
    failureState: MutableState<String?>,
): (String?) -> Unit = {
    failureState.value = it
}
