/*
 * Draws the visit at a lazy-list index as an ActionCard, and every card shares one actions bundle.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.Visit

internal class SimpleListItem(
    private val items: List<Visit>,
    private val actions: VisitActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes the list lookup throw.
        ActionCard(items[index], actions)
    }
}
