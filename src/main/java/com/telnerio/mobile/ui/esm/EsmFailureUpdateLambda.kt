package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Selection de la panne. */
internal fun onSelectEsmResolveFailure(
    failureState: MutableState<String?>,
): (String?) -> Unit = {
    failureState.value = it
}
