/*
 * Shows a manager's team view: pending requests with approve and reject actions, followed by the
 * members with today's attendance status. TeamViewModel loads members and requests in parallel and
 * publishes them together as one TeamData, so the list appears only when both calls succeed.
 * Pressing approve or reject stores the request and the choice in deciding, which opens a dialog
 * for a note. Confirming calls decide, which reports the outcome through the message flow and
 * reloads on success.
 */
package com.telnerio.mobile.ui.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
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
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.TeamMember
import com.telnerio.mobile.data.model.TeamRequest
import com.telnerio.mobile.ui.components.AttendanceStatusChip
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Both lists travel together, so the screen never shows one without the other.
 */
data class TeamData(val members: List<TeamMember>, val requests: List<TeamRequest>)

/**
 * Loads once from init. Later loads come from the screen's refresh and retry actions and from each
 * successful decision.
 */
class TeamViewModel(private val repository: Repository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<TeamData>())
    val state: StateFlow<ScreenState<TeamData>> = _state.asStateFlow()
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { refresh() }

    /**
     * The two async calls run at the same time inside one launch, so a reload lasts about as long
     * as the slower call.
     */
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            val members = async { repository.team() }
            val requests = async { repository.teamRequests() }
            val m = members.await()
            val r = requests.await()
            // Data is replaced only when both calls succeed. Otherwise the previous data stays and
            // an error is set.
            _state.value = if (m is ApiResult.Success && r is ApiResult.Success) {
                ScreenState(loading = false, data = TeamData(m.data, r.data))
            } else {
                // The members error wins when both fail. If members succeeded, requests must be
                // the Error, because ApiResult has only Success and Error here, so the cast holds.
                // For example, fine members and failing requests give the requests message.
                _state.value.copy(loading = false, error = ((m as? ApiResult.Error) ?: (r as ApiResult.Error)).message)
            }
        }
    }

    /** Approves or rejects a pending request with the manager's note, then reloads. */
    fun decide(id: String, approve: Boolean, note: String) {
        viewModelScope.launch {
            // approve picks which repository call runs; both take the same id and note.
            val r = if (approve) repository.approve(id, note) else repository.reject(id, note)
            when (r) {
                is ApiResult.Success -> {
                    _messages.tryEmit(UiText.Res(if (approve) R.string.request_approved else R.string.request_rejected))
                    // Reloads both lists after a success. An error leaves the shown lists
                    // untouched.
                    refresh()
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }
}

/** Route `team` (managers): pending requests to decide, then today's team. */
@Composable
fun TeamScreen(nav: NavHostController) {
    // No key, so this uses the default key for TeamViewModel in the current store.
    val vm = viewModel { TeamViewModel(AppGraph.repository) }
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    // The request being decided and whether it is an approval.
    var deciding by remember { mutableStateOf<Pair<TeamRequest, Boolean>?>(null) }
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.team_title), onBack = { nav.popBackStack() }) { RefreshAction(vm::refresh) } },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        StateContent(state, onRetry = vm::refresh, modifier = Modifier.padding(padding)) { data ->
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { Title(stringResource(R.string.team_pending_requests)) }
                // Only the pending section has an empty placeholder; an empty member list shows
                // its heading alone.
                if (data.requests.isEmpty()) item { EmptyBox(stringResource(R.string.team_no_pending)) }
                // A card only sets deciding; nothing reaches the server until the dialog is
                // confirmed.
                items(data.requests, key = { it.id }) { r ->
                    RequestCard(r, onApprove = { deciding = r to true }, onReject = { deciding = r to false })
                }
                item { Title(stringResource(R.string.team_members)) }
                items(data.members, key = { it.id }) { MemberCard(it) }
            }
        }
    }
    // Shown while deciding is set. The note is remembered per request id and is forgotten when the
    // dialog leaves composition, so each opening starts blank.
    deciding?.let { (r, approve) ->
        var note by remember(r.id) { mutableStateOf("") }
        // One label serves as both the title prefix and the confirm text, so the title reads
        // "<action>: <employee name>", with nothing after the colon when employeeName is null.
        val action = stringResource(if (approve) R.string.approve else R.string.reject)
        // Confirm sends the trimmed note and closes the dialog at once, without waiting for the
        // result. Dismissing or cancelling closes it without calling decide.
        AlertDialog(
            onDismissRequest = { deciding = null },
            title = { Text("$action: ${r.employeeName.orEmpty()}") },
            text = { OutlinedTextField(note, { note = it }, label = { Text(stringResource(R.string.decision_note)) }, minLines = 2) },
            confirmButton = { TextButton({ vm.decide(r.id, approve, note.trim()); deciding = null }) { Text(action) } },
            dismissButton = { TextButton({ deciding = null }) { Text(stringResource(android.R.string.cancel)) } },
        )
    }
}

/**
 * Heading used for both halves of the list.
 */
@Composable
private fun Title(text: String) {
    Text(text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

/**
 * Card for one pending request whose reject and approve buttons only call back to the screen.
 */
@Composable
private fun RequestCard(r: TeamRequest, onApprove: () -> Unit, onReject: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(r.employeeName.orEmpty(), fontWeight = FontWeight.Bold)
            // Prefers the server's display text for the type, then the raw type.
            Text(r.typeText ?: r.type.orEmpty())
            // The range appears only with a start date; the end date goes to Fmt.date even when it
            // is null.
            if (r.startDate != null) Text("${Fmt.date(r.startDate)} – ${Fmt.date(r.endDate)}", style = MaterialTheme.typography.bodySmall)
            // days is formatted by Fmt.number and placed into the days_value string.
            if (r.days != null) Text(stringResource(R.string.days_value, Fmt.number(r.days)), style = MaterialTheme.typography.bodySmall)
            r.reason?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // spacedBy with Alignment.End packs the buttons at the right edge, 8 dp apart, with
            // reject first.
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                OutlinedButton(onReject) { Text(stringResource(R.string.reject)) }
                Button(onApprove) { Text(stringResource(R.string.approve)) }
            }
        }
    }
}

/**
 * Card for one team member: name, optional job title and a chip for today's attendance.
 */
@Composable
private fun MemberCard(m: TeamMember) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(m.fullName.orEmpty(), fontWeight = FontWeight.Bold)
                m.jobTitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            // The server names the day's status; the chip colours by its 1..7 code.
            val code = listOf("Present", "Late", "Absent", "OnLeave", "Weekend", "NotCheckedIn", "MissingCheckOut").indexOf(m.todayStatus) + 1
            // indexOf gives -1 for a null or unlisted todayStatus, so the code becomes 0, outside
            // 1..7. "Late" is index 1 and gives code 2.
            AttendanceStatusChip(code, m.todayStatusText)
        }
    }
}
