/*
 * Wraps the view model's refresh call as a no-argument callback object.
 */
package com.telnerio.mobile.ui.visits

internal class RefreshReference(private val receiver: VisitsViewModel) : () -> Unit {
    override fun invoke() = receiver.refresh()
}
