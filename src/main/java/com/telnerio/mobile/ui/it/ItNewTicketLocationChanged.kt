/*
 * Stores the location text cut to its first 200 characters; shorter input passes through
 * unchanged.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ItNewTicketLocationChanged(
    private val locationState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        locationState.value = it.take(200)
    }
}
