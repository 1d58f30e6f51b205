/*
 * Shows an outlined text field labeled "Motivo" that edits the shared reason state.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Reason field of the status dialog. */
internal class ReasonFieldContent(private val reason: MutableState<String>) {
    @Composable operator fun invoke() {
        // Input longer than 500 characters, such as a 600-character paste, is cut to its first
        // 500.
        OutlinedTextField(
            value = reason.value,
            onValueChange = remember(reason) { ReasonChangeHandler(reason) },
            label = { Text("Motivo") },
        )
    }
}
