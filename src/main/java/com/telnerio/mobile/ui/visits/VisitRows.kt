package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.PendingOp
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.ui.components.Fmt

/** One customer card of the customers list (same card as CustomersTabItems). */
@Composable
internal fun CustomerRow(customer: Customer, busy: Boolean, onPlan: (Customer) -> Unit, onStartNow: (Customer) -> Unit) {
    Card(Modifier.fillMaxWidth()) { CustomerCardContent(customer, onPlan, busy, onStartNow).Content() }
}

/** Offline queue state: counts, last sync, "sync now"; [onOpen] opens the queue screen. */
@Composable
internal fun SyncBanner(state: Repository.SyncState, onSync: () -> Unit, onOpen: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text(
                if (state.syncing) stringResource(R.string.sync_running)
                else stringResource(R.string.sync_pending_value, state.pending, state.failed),
                fontWeight = FontWeight.Bold
            )
            state.lastSync?.let {
                Text(stringResource(R.string.sync_last_value, Fmt.timestamp(it)), style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onSync, enabled = !state.syncing) { Text(stringResource(R.string.sync_now)) }
                OutlinedButton(onClick = onOpen) { Text(stringResource(R.string.sync_open)) }
            }
        }
    }
}

/** One queued operation; the discard button shows only when [onDiscard] is given. */
@Composable
internal fun OpRow(op: PendingOp, onDiscard: (() -> Unit)?) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(op.label ?: op.kind, fontWeight = FontWeight.Bold)
                Text(Fmt.timestamp(op.at), style = MaterialTheme.typography.bodySmall)
                op.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
            if (onDiscard != null) TextButton(onClick = onDiscard) { Text(stringResource(R.string.sync_discard)) }
        }
    }
}
