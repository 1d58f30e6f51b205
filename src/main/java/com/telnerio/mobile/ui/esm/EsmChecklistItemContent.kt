/*
 * Draws one checklist entry: its title, three result chips and a single-line note field. Edits
 * never change the item itself. Each one puts a copied item, with one field changed, into slot i
 * of the shared snapshot list. That list change makes Compose redraw with the new item.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.data.model.EsmChecklistItem

/**
 * item is the entry being drawn and i is its position in checklist. The two must match, because
 * every edit writes a copy of item into checklist[i].
 */
internal class EsmChecklistItemContent(
    private val item: EsmChecklistItem,
    private val checklist: SnapshotStateList<EsmChecklistItem>,
    private val i: Int,
) {
    @Composable
    operator fun invoke(
        cardScope: ColumnScope,
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Item title and result chips
            Text(
                text = item.item ?: "",
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair is the stored value, then the label shown. For example, tapping the ✗
                // chip stores "Fail". A chip shows as selected only when result equals its stored
                // value, so a null result selects no chip. Tapping a chip that is already selected
                // stores the same value again.
                listOf("OK" to "✓", "Fail" to "✗", "NA" to "N/A").forEach { (result, label) ->
                    FilterChip(
                        selected = item.result == result,
                        onClick = { checklist[i] = item.copy(result = result) },
                        label = { Text(label) },
                    )
                }
            }
            // Note field
            OutlinedTextField(
                value = item.note ?: "",
                onValueChange = { checklist[i] = item.copy(note = it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Note") },
                singleLine = true,
            )
        }
    }
}
