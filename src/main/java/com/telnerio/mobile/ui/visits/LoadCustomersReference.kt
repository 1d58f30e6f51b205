/*
 * Wraps the view model's customer loading as a no-argument callback object.
 */
package com.telnerio.mobile.ui.visits

internal class LoadCustomersReference(private val receiver: VisitsViewModel) : () -> Unit {
    override fun invoke() = receiver.loadCustomers()
}
