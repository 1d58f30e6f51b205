/*
 * Shows an OK-labeled button whose click clears waitFor and passes st plus the trimmed reason, or
 * null when blank, to vm.setStatus.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/** Confirm button of the status dialog. */
internal class ConfirmButtonContent(private val vm: EsmTicketViewModel, private val st: String, private val waitFor: MutableState<String?>, private val reason: MutableState<String>) {
    @Composable operator fun invoke() {
        // The action is not remembered, so each recomposition builds a new one.
        TextButton(
            onClick = ConfirmStatusAction(vm, st, waitFor, reason),
            content = { Text(stringResource(android.R.string.ok)) },
        )
    }
}
