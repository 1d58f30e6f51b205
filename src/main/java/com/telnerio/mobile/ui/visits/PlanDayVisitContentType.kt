package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

/**
 * [PlanDayVisitKey]와 짝: 인덱스를 항목의 `contentType`으로 바꾼다.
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
