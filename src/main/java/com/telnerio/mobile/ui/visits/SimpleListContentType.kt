/*
 * Turns a visit-based content-type function into an index-based one by looking up items[i].
 */
package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

private class SimpleListContentType(
    private val contentType: (Visit) -> Any?,
    private val items: List<Visit>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
