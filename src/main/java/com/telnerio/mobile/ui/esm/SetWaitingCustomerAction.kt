/*
 * Marks WaitingCustomer as the chosen wait state by writing it to the shared waitFor state.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.MutableState

/** Action that sets `waitFor = "WaitingCustomer"`. */
internal class SetWaitingCustomerAction(private val waitFor: MutableState<String?>) : () -> Unit {
    override fun invoke() { waitFor.value = "WaitingCustomer" }
}
