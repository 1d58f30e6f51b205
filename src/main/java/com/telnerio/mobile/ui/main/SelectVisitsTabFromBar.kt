/*
 * Sets tabName to "Visits", the same as SelectVisitsTab, but visible only in this file.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.MutableState

private class SelectVisitsTabFromBar(
    val tabName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setTabName(tabName, "Visits")
    }
}
