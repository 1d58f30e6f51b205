package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.Visit

/**
 * Draws one item of the [PlanDay] visit list as an [ActionCard].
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
