/*
 * Fills a lazy list with a sync status screen: a banner with a sync action and a short
 * explanation, then pending uploads, then failed uploads, or a single up-to-date message when both
 * lists are empty. The pending and failed lists are fixed when the object is built, so new
 * contents need a new instance. Syncing and discarding both increment the shared tick counter
 * after the repository call, which lets the owning screen see that the data changed.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.PendingOp
import com.telnerio.mobile.data.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VisitSyncLazyContent(
    private val pending: List<PendingOp>,
    private val failed: List<PendingOp>,
    private val sync: State<Repository.SyncState>,
    private val scope: CoroutineScope,
    private val repo: Repository,
    private val tick: MutableState<Int>
) : Function1<LazyListScope, Unit> {
    /**
     * Each call adds items to the given scope in a fixed order, so the banner always stays at the
     * top of the list.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            SyncBanner(sync.value, onSync = {
                scope.launch {
                    repo.syncNow()
                    // The increment runs only after syncNow returns, so if syncNow throws, tick
                    // stays unchanged.
                    tick.value = tick.value + 1
                }
            }, {
            })
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.sync_explain),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (pending.isNotEmpty()) {
            lazyListScope.item {
                Text(
                    text = "Pending changes",
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // Pending rows get no discard callback, so unlike failed rows they come with no
            // discard action.
            lazyListScope.items(
                count = pending.size,
                itemContent = {
                    val op = pending.get(it)
                    OpRow(op, null)
                }
            )
        }
        if (failed.isNotEmpty()) {
            lazyListScope.item {
                Text(
                    text = "Failed — needs attention",
                    style = MaterialTheme.typography.titleMedium
                )
            }
            lazyListScope.items(
                count = failed.size,
                itemContent = {
                    val op = failed.get(it)
                    OpRow(op, onDiscard = {
                        repo.discardFailed(op.id)
                        tick.value = tick.value + 1
                    })
                }
            )
        }
        // Only when both lists are empty, for example zero pending and zero failed, does this
        // message appear.
        if (pending.isEmpty() && failed.isEmpty()) {
            lazyListScope.item {
                Text(
                    text = "Nothing waiting to upload — everything is up to date.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
