package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit

/**
 * [PlanDay] 방문 목록에서 인덱스를 항목의 `key`로 바꾼다.
 */
internal class PlanDayVisitKey(
    private val key: (Visit) -> Any,
    private val items: List<Visit>,
) : Function1<Int, Any> {
    /**
     * Index must be within [items]; Compose lazy lists require unique keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
