package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

/**
 * Turns an index in the [SimpleList] list into the item's `key`.
 */
internal class SimpleListVisitKey(
    private val key: (Visit) -> Any,
    private val items: List<Visit>,
) : Function1<Int, Any> {
    /**
     * Index must be within [items]; Compose lazy lists require unique keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
