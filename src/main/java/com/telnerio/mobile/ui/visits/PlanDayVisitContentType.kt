package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

/**
 * Counterpart of [PlanDayVisitKey]: turns an index into the item's `contentType`.
 */
internal class PlanDayVisitContentType(
    private val contentType: (Visit) -> Any?,
    private val items: List<Visit>,
) : Function1<Int, Any?> {
    /**
     * Index must be within [items]; out-of-range indices throw here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
