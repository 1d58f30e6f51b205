/*
 * Opens the withdraw confirmation by setting the shared showWithdraw flag to true.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.runtime.MutableState

internal class ShowWithdrawAction(private val showWithdraw: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showWithdraw.value = true
    }
}
