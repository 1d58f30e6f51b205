/*
 * Writes each edited description string straight into the MutableState it was constructed with.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

/** Stores the edited description. */
internal class DescriptionChangeHandler(private val description: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        description.value = value
    }
}
