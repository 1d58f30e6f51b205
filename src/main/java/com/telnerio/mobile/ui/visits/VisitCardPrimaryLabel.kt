/*
 * Draws the text half of a label/action pair as a row's Text.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class VisitCardPrimaryLabel(
    private val primary: Pair<String, () -> Unit>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Limiting the text to one line keeps a long label from making the row taller.
        Text(primary.first, maxLines = 1)
    }
}
