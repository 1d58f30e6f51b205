/*
 * Sets tabName to "Visits" through setTabName when invoked without arguments.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.MutableState

internal class SelectVisitsTab(
    val tabName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setTabName(tabName, "Visits")
    }
}
