/*
 * Marks WaitingParts as the chosen wait state by writing it to the shared waitFor.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Action that sets `waitFor = "WaitingParts"`. */
internal class SetWaitingPartsAction(private val waitFor: MutableState<String?>) : () -> Unit {
    override fun invoke() { waitFor.value = "WaitingParts" }
}
