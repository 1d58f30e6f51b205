package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Selection de la panne. */
internal fun onFailureUpdateEsmResolveSteps4Root(
    failureState: MutableState<String?>,
): (String?) -> Unit = {
    failureState.value = it
}
