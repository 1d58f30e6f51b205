/*
 * Confirms logout by clearing the shared confirmLogout flag first and then calling onLogout, so
 * the flag is already reset if onLogout throws.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.runtime.MutableState

internal class MoreTabConfirmLogout(
    private val onLogout: () -> Unit,
    private val confirmLogout: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        confirmLogout.value = false
        onLogout()
    }
}
