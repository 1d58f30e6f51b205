/*
 * Returns a handler writing each selected value, null included, into eqStatusState.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

internal fun onSelectEsmResolveEqStatus(
    eqStatusState: MutableState<String?>,
): (String?) -> Unit = {
    eqStatusState.value = it
}
