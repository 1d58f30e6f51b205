/*
 * Returns a handler writing each selected value, null included, into finalResultState.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

internal fun onSelectEsmResolveResult(
    finalResultState: MutableState<String?>,
): (String?) -> Unit = {
    finalResultState.value = it
}
