/*
 * Sets the shared showCancel flag to true; it never resets it.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState

class ShowCancelAction(private val showCancel: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showCancel.value = true }
}
