/*
 * Renders a lazy-list entry that passes only the pending team requests from the home data, along
 * with the open-team callback, to PendingTeamCard.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.HomeData

private class PendingTeamItem(
    private val data: HomeData,
    private val onOpenTeam: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        PendingTeamCard(data.pendingTeamRequests, onOpenTeam)
    }
}
