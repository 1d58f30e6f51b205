/*
 * Dismisses the logout confirmation by setting the shared confirmLogout flag to false without
 * logging out.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.runtime.MutableState

internal class MoreTabDismissLogout(private val confirmLogout: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        confirmLogout.value = false
    }
}
