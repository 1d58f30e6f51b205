package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import kotlin.text.take

/**
 * Root cause : plafonnee a 2000 caracteres cote UI.
 */
internal fun onChangeEsmResolveRootCause(
    rootCauseState: MutableState<String>,
): (String) -> Unit = {
    rootCauseState.value = it.take(2000)
}
