package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.EsmResolveBody

/** Submits the resolution; empty text fields (after trim) are sent as null. */
internal fun onClickEsmResolveSubmit(
    vm: EsmResolveViewModel,
    failureState: MutableState<String?>,
    rootCauseState: MutableState<String>,
    actionState: MutableState<String>,
    finalResultState: MutableState<String?>,
    eqStatusState: MutableState<String?>,
    confirmedByState: MutableState<String>,
): () -> Unit = {
    vm.submit(
        EsmResolveBody(
            failureState.value,
            rootCauseState.value.trim().ifBlank { null },
            actionState.value.trim().ifBlank { null },
            finalResultState.value,
            eqStatusState.value,
            confirmedByState.value.trim().ifBlank { null },
        )
    )
}
