/*
 * Renders a full-width clickable card inside a lazy-list item; a tap goes straight to onOpenEsm,
 * and the card's content lambda draws nothing.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class EsmCardItem(
    private val onOpenEsm: () -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        Card(onClick = onOpenEsm, modifier = Modifier.fillMaxWidth()) {}
    }
}
