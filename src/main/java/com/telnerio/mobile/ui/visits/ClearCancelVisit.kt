/*
 * Dismiss path for the cancel-visit dialog: it clears the target visit and cancels nothing.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState

import com.telnerio.mobile.data.model.Visit

internal class ClearCancelVisit(
    private val cancelTarget: MutableState<Visit?>
) : () -> Unit {
    override fun invoke() {
        cancelTarget.value = null
    }
}
