/*
 * Renders articles as a lazy vertical list of clickable cards, or an empty-state box when there
 * are none. Each card shows the title in bold and, if present, the category in a small muted
 * style. Tapping a card runs an ItKbOpenArticle handler built from that item and the view model.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.ui.components.EmptyBox

@Composable
internal fun ItKbListContent(
    list: List<ItArticleItem>,
    vm: ItKbViewModel,
) {
    // Returning early means the LazyColumn is never composed for an empty list.
    if (list.isEmpty()) {
        EmptyBox(stringResource(R.string.it_kb_empty))
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With a null key, items are tracked by position only. The content-type function returns
        // null for every item, so all cards share one type.
        items(
            count = list.size,
            key = null,
            contentType = ItKbItemContentType({ null }, list),
        ) { index ->
            val item = list[index]
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = ItKbOpenArticle(item, vm)),
            ) {
                Column(Modifier.padding(12.dp)) {
                    // A null title shows as an empty string.
                    Text(item.title.orEmpty(), fontWeight = FontWeight.Bold)
                    // Null, empty or all-space categories are skipped, so no empty label line is
                    // added.
                    if (!item.category.isNullOrBlank()) {
                        Text(
                            item.category.orEmpty(),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
