/*
 * Drives the Leaves tab. LeavesViewModel loads balances, leave requests, planned leaves and
 * substitutions in parallel into one ScreenState. It reloads when asked, and again whenever the
 * repository's leaves version moves on. LeavesTab renders that state as one lazy list and sends
 * its messages to the shared snackbar. Cancelling a request goes through a confirmation dialog
 * held in local state, and then through the model.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.LeaveRequestItem
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.data.model.Substitution
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.components.leaveStatusColor
import com.telnerio.mobile.ui.home.BalanceCard
import com.telnerio.mobile.ui.main.MainTab
import com.telnerio.mobile.ui.main.OnRefreshRequest
import java.time.LocalDate
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Holds the four lists that are loaded together; the tab shows them only once every load has
 * succeeded.
 */
data class LeavesData(
    val balances: List<LeaveBalance>,
    val requests: List<LeaveRequestItem>,
    val planned: List<PlannedLeave>,
    val substitutions: List<Substitution>,
)

/**
 * Owns the tab's data. The state starts empty and is refreshed on creation; messages are one-off
 * snackbar texts.
 */
class LeavesViewModel(private val repository: Repository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<LeavesData>())
    val state: StateFlow<ScreenState<LeavesData>> = _state.asStateFlow()
    /**
     * The extra buffer lets tryEmit hand up to 8 messages to a slow collector without suspending;
     * past that, tryEmit returns false and the message is lost.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init {
        refresh()
        // A new or cancelled leave anywhere in the app reloads the tab.
        viewModelScope.launch { repository.leavesVersion.drop(1).collect { refresh() } }
    }

    fun refresh() {
        viewModelScope.launch {
            // The loading flag is raised and the old error cleared, while the old data stays on
            // screen during the reload.
            _state.value = _state.value.copy(loading = true, error = null)
            // The four calls start together and the loop waits for all of them, so the time taken
            // is about that of the slowest call, not their sum.
            val balances = async { repository.leaveBalances(LocalDate.now().year) }
            val requests = async { repository.leaveRequests() }
            val planned = async { repository.plannedLeaves() }
            val subs = async { repository.substitutions() }
            val all = listOf(balances.await(), requests.await(), planned.await(), subs.await())
            // When several calls fail, the error shown is the first in list order: balances,
            // requests, planned, substitutions.
            val error = all.filterIsInstance<ApiResult.Error>().firstOrNull()
            _state.value = if (error != null) {
                // A failed reload keeps what is shown and says why.
                if (_state.value.data != null) _messages.tryEmit(error.message)
                // Through copy, the earlier data and the earlier state's other fields are kept and
                // only loading and error change.
                _state.value.copy(loading = false, error = error.message)
            } else {
                // The casts rely on all four results being successes and on the index order
                // matching the listOf above.
                @Suppress("UNCHECKED_CAST")
                ScreenState(loading = false, data = LeavesData(
                    (all[0] as ApiResult.Success<List<LeaveBalance>>).data,
                    (all[1] as ApiResult.Success<List<LeaveRequestItem>>).data,
                    (all[2] as ApiResult.Success<List<PlannedLeave>>).data,
                    (all[3] as ApiResult.Success<List<Substitution>>).data,
                ))
            }
        }
    }

    /**
     * Only reports the outcome; the list itself is not reloaded here.
     */
    fun cancel(id: String) {
        viewModelScope.launch {
            when (val r = repository.cancelLeave(id)) {
                is ApiResult.Success -> _messages.tryEmit(UiText.Res(R.string.leave_cancelled))
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }
}

/** The Leaves tab: balances, planned leaves, substitutions and my requests. */
@Composable
fun LeavesTab(
    refreshBus: Flow<MainTab>,
    snackbar: SnackbarHostState,
    openRequests: () -> Unit,
    onSubmitFromRecommendation: (PlannedLeave) -> Unit,
) {
    // The model is scoped to the current view model store owner, so it survives recomposition and
    // is created with the app's shared repository.
    val vm = viewModel { LeavesViewModel(AppGraph.repository) }
    // Calls refresh when the shared refresh bus targets the Leaves tab.
    OnRefreshRequest(refreshBus, MainTab.Leaves) { vm.refresh() }
    MessageEffect(vm.messages, snackbar)
    val state by vm.state.collectAsStateWithLifecycle()
    // Holds the request awaiting confirmation; null means no dialog is shown.
    var confirm by remember { mutableStateOf<LeaveRequestItem?>(null) }
    StateContent(state, onRetry = vm::refresh) { data ->
        // The bottom padding keeps the last card clear of the new-leave button.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionTitle(stringResource(R.string.leave_balances), Modifier.weight(1f))
                    TextButton(openRequests) { Text(stringResource(R.string.other_requests)) }
                }
            }
            // Balances scroll sideways in their own row, with an empty box when there are none.
            item {
                if (data.balances.isEmpty()) EmptyBox(stringResource(R.string.no_balances))
                else LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(data.balances) { BalanceCard(it) } }
            }
            // The planned section is hidden when the list is empty. Its button passes the planned
            // leave to the caller, which starts a new request from it.
            section(R.string.planned_leaves, data.planned) { p ->
                LeaveCard(p.leaveTypeName ?: stringResource(R.string.planned_leave), p.startDate, p.endDate) {
                    TextButton({ onSubmitFromRecommendation(p) }) { Text(stringResource(R.string.request_this_leave)) }
                }
            }
            // Each substitution shows whom it covers, plus the leave type when the server gives
            // one.
            section(R.string.substitutions, data.substitutions) { s ->
                LeaveCard(stringResource(R.string.substitute_for_value, s.employeeName.orEmpty()), s.startDate, s.endDate) {
                    s.leaveTypeName?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
            // Unlike the helper sections, My requests keeps its title and shows an empty box when
            // the list is empty.
            item { SectionTitle(stringResource(R.string.my_leave_requests)) }
            if (data.requests.isEmpty()) item { EmptyBox(stringResource(R.string.no_leave_requests)) }
            // Keying by id ties each row to its request, so rows keep their identity when a reload
            // changes the order.
            items(data.requests, key = { it.id }) { r ->
                LeaveCard(r.leaveTypeName.orEmpty(), r.startDate, r.endDate) {
                    // The day count takes the spare width, which pushes the cancel button and the
                    // status chip to the end.
                    Text(stringResource(R.string.days_value, Fmt.number(r.days)), style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                    if (r.canCancel) TextButton({ confirm = r }) { Text(stringResource(R.string.cancel_request)) }
                    // requestStatusColor maps the status to an index: Pending is 1, Approved 2 and
                    // Rejected 3, and anything else, Cancelled or null included, is 0 because
                    // indexOf gives -1.
                    StatusChip(r.statusText ?: "—", requestStatusColor(r.status))
                }
            }
        }
    }
    // Cancel and Keep both clear the confirm state, which closes the dialog; only Cancel asks the
    // model to cancel that request's id.
    confirm?.let { r ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(stringResource(R.string.cancel_leave_title)) },
            text = { Text("${r.leaveTypeName.orEmpty()} ${Fmt.date(r.startDate)} – ${Fmt.date(r.endDate)}") },
            confirmButton = { TextButton({ vm.cancel(r.id); confirm = null }) { Text(stringResource(R.string.cancel_request)) } },
            dismissButton = { TextButton({ confirm = null }) { Text(stringResource(R.string.keep_request)) } },
        )
    }
}

/** The colour of a request status the server names (Pending, Approved, Rejected, Cancelled). */
internal fun requestStatusColor(status: String?) = leaveStatusColor(listOf("Pending", "Approved", "Rejected").indexOf(status) + 1)

/** A titled section that is left out when [list] is empty. */
private fun <T> LazyListScope.section(title: Int, list: List<T>, row: @Composable (T) -> Unit) {
    // With an empty list nothing is added, not even the title.
    if (list.isEmpty()) return
    item { SectionTitle(stringResource(title)) }
    // Each item becomes one list row, using the row content the caller gives.
    items(list) { row(it) }
}

/**
 * Bold, medium-title text used for every section heading.
 */
@Composable
private fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

/**
 * The footer runs in RowScope, so callers can use weight to spread the footer's parts across the
 * card.
 */
@Composable
private fun LeaveCard(title: String, start: String?, end: String?, footer: @Composable RowScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            // Both dates go through Fmt.date, which takes the nullable strings directly.
            Text("${Fmt.date(start)} – ${Fmt.date(end)}", style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, content = footer)
        }
    }
}
