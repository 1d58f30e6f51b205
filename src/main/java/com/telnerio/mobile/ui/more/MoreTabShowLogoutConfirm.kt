/*
 * Requests logout confirmation by setting the shared confirmLogout flag to true.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.runtime.MutableState

internal class MoreTabShowLogoutConfirm(private val confirmLogout: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        confirmLogout.value = true
    }
}
