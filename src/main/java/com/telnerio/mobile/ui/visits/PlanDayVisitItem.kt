package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.Visit

/**
 * [PlanDay] 방문 목록의 항목 하나를 [ActionCard]로 그린다.
 */
internal class PlanDayVisitItem(
    private val items: List<Visit>,
    private val actions: VisitActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index is supplied by the lazy list and must be within [items].
        ActionCard(items[index], actions)
    }
}
