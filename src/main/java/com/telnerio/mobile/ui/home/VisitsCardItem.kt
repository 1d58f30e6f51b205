/*
 * Renders a full-width clickable card in a lazy-list item; every tap calls onOpenVisits, and the
 * card's content lambda is empty.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class VisitsCardItem(
    private val onOpenVisits: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Card(onClick = onOpenVisits, modifier = Modifier.fillMaxWidth()) {}
    }
}
