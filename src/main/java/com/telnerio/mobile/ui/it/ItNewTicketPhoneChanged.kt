/*
 * Stores the phone text cut to its first 50 characters; shorter input passes through unchanged.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ItNewTicketPhoneChanged(
    private val phoneState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneState.value = it.take(50)
    }
}
