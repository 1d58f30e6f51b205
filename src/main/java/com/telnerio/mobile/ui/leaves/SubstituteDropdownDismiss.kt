/*
 * Callable that collapses a dropdown by writing false into the shared expanded state.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.runtime.MutableState

internal class SubstituteDropdownDismiss(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        expanded.value = false
    }
}
