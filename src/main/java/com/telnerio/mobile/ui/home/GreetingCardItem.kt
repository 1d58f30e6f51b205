/*
 * Renders a lazy-list entry that passes the possibly null current-user value to GreetingCard
 * unchanged.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.Me

private class GreetingCardItem(
    private val me: Me?,
) {
    @Composable
    fun LazyItemScope.invoke() {
        GreetingCard(me)
    }
}
