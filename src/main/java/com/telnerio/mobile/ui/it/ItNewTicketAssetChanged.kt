/*
 * Stores each new asset text unchanged in the held mutable state.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

internal class ItNewTicketAssetChanged(
    private val assetState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        assetState.value = it
    }
}
