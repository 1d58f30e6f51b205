/*
 * Forwards each query string from a text callback to the view model.
 */
package com.telnerio.mobile.ui.visits

internal class SetQueryReference(private val receiver: VisitsViewModel) : (String) -> Unit {
    override fun invoke(query: String) = receiver.setQuery(query)
}
