/*
 * Shows a button with the platform cancel label that resets the shared waitFor state to null on
 * click.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

/** Cancel button of the status dialog. */
internal class ClearWaitForButtonContent(private val waitFor: MutableState<String?>) {
    @Composable operator fun invoke() {
        // Keying remember on waitFor reuses one action across recompositions.
        TextButton(onClick = remember(waitFor) { CancelStatusAction(waitFor) }, content = { Text(stringResource(android.R.string.cancel)) })
    }
}
