/*
 * Renders a full-width clickable card as a lazy-list item; tapping calls onOpenIt, and the empty
 * content lambda adds nothing inside the card.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class ItCardItem(
    private val onOpenIt: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Card(onClick = onOpenIt, modifier = Modifier.fillMaxWidth()) {}
    }
}
