/*
 * Renders one lazy-list entry for the home data's balances, choosing between an empty-state box
 * with a localized message and the balances row.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.ui.components.EmptyBox

internal class BalancesItem(
    private val data: HomeData,
    private val onOpenLeaves: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // orEmpty makes a null balance list take the same empty-state path as an empty one.
        val balances = data.balances.orEmpty()
        if (balances.isEmpty()) {
            EmptyBox(stringResource(R.string.no_balances))
        } else {
            BalancesRow(balances, onOpenLeaves)
        }
    }
}
