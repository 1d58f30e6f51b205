/*
 * Lists the user's self-service requests and hosts the form that files a new one.
 * RequestsViewModel serves both screens, but each screen gets its own instance under a different
 * key. The list screen uses the state and cancel, the form uses busy, done and create, and both
 * show the message stream in a snackbar. The list loads on creation and again each time the
 * repository's requestsVersion flow emits after its first value. The form picks its kind from the
 * route's type argument, enables submit only once that kind's required field is filled, and pops
 * itself when creation succeeds.
 */
package com.telnerio.mobile.ui.requests

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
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
import com.telnerio.mobile.data.model.NewRequestBody
import com.telnerio.mobile.data.model.RequestItem
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.leaves.DateField
import com.telnerio.mobile.ui.leaves.requestStatusColor
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Holds the request list as a ScreenState, a busy flag and a one-way done flag for creation, and a
 * stream of messages. The message SharedFlow has no replay, so a message reaches only collectors
 * that are active when it is emitted.
 */
class RequestsViewModel(private val repository: Repository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<List<RequestItem>>())
    val state: StateFlow<ScreenState<List<RequestItem>>> = _state.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done.asStateFlow()
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init {
        // Loads at once. The collector below skips the first requestsVersion value, so if that
        // flow hands over its current value on collection, startup does not load twice.
        refresh()
        // Filing or cancelling a request anywhere reloads the list.
        viewModelScope.launch { repository.requestsVersion.drop(1).collect { refresh() } }
    }

    /**
     * Calls are not serialized; when two overlap, whichever repository call finishes last writes
     * the final state.
     */
    fun refresh() {
        viewModelScope.launch {
            // copy keeps any previous data while loading and clears the old error.
            _state.value = _state.value.copy(loading = true, error = null)
            // Success replaces the whole state with fresh data and no error. Error keeps the
            // previous data alongside the message, so a failed reload after a good one still holds
            // the old list.
            _state.value = when (val r = repository.requests()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /**
     * Leaves the list alone and only posts a message; any reload comes from the requestsVersion
     * collector in init.
     */
    fun cancel(id: String) {
        viewModelScope.launch {
            // tryEmit never suspends. With no collector the message is dropped, and with a
            // collector it is dropped once the 8-slot buffer is full.
            when (val r = repository.cancelRequest(id)) {
                is ApiResult.Success -> _messages.tryEmit(UiText.Res(R.string.request_cancelled))
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }

    /**
     * The guard check and the flag are set synchronously before launching, so a second tap before
     * the first call ends returns at once.
     */
    fun create(body: NewRequestBody) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            when (val r = repository.createRequest(body)) {
                is ApiResult.Success -> _done.value = true
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            // Reset after either outcome. The done flag, by contrast, is never set back to false
            // once a request has been created.
            _busy.value = false
        }
    }
}

/**
 * Maps a kind to its label resource. null, which the list passes when a server type matches no
 * apiName, gets the same label as Other.
 */
private fun kindLabel(kind: RequestKind?): Int = when (kind) {
    RequestKind.Letter -> R.string.request_kind_letter
    RequestKind.Advance -> R.string.request_kind_advance
    RequestKind.Permission -> R.string.request_kind_permission
    else -> R.string.request_kind_other
}

/** Route `requests`: my other requests, cancel a pending one, or file a new one of a kind. */
@Composable
fun RequestsScreen(nav: NavHostController) {
    // Keyed "requests" so this instance stays apart from the form's "request_new" instance even
    // when both come from the same ViewModel store.
    val vm = viewModel(key = "requests") { RequestsViewModel(AppGraph.repository) }
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    // Whether the kind picker is open. It uses plain remember, so the picker closes when the
    // activity is recreated.
    var kindMenu by remember { mutableStateOf(false) }
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.requests_title), onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            Box {
                // The surrounding Box makes the FAB the DropdownMenu's anchor, so the picker opens
                // at the button.
                ExtendedFloatingActionButton(
                    onClick = { kindMenu = true },
                    icon = { Icon(Icons.Filled.Add, null) },
                    text = { Text(stringResource(R.string.new_request)) },
                )
                DropdownMenu(kindMenu, { kindMenu = false }) {
                    // One entry per kind, in declaration order. Picking one closes the menu before
                    // navigating to the form for that kind.
                    RequestKind.entries.forEach { k ->
                        DropdownMenuItem({ Text(stringResource(kindLabel(k))) }, { kindMenu = false; nav.navigate(Routes.requestNew(k)) })
                    }
                }
            }
        },
    ) { padding ->
        StateContent(state, onRetry = vm::refresh, modifier = Modifier.padding(padding)) { list ->
            if (list.isEmpty()) EmptyBox(stringResource(R.string.no_requests))
            else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Rows are keyed by request id so each card keeps its identity across reloads;
                // Compose requires these keys to be unique in the list.
                items(list, key = { it.id }) { r ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
                            // Finds the kind whose apiName equals the server's type string. An
                            // unknown or null type yields null and so the Other label.
                            Text(stringResource(kindLabel(RequestKind.entries.firstOrNull { it.apiName == r.type })), fontWeight = FontWeight.Bold)
                            Text(Fmt.timestamp(r.createdAt), style = MaterialTheme.typography.bodySmall)
                            // A null or blank summary adds no line.
                            r.summary?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                                // Cancel appears only when the server marks the request
                                // cancellable, and it calls the ViewModel at once with no
                                // confirmation step.
                                if (r.canCancel) TextButton({ vm.cancel(r.id) }) { Text(stringResource(R.string.cancel_request)) }
                                // The chip text falls back to an em dash, while its colour always
                                // comes from the raw status.
                                StatusChip(r.statusText ?: "—", requestStatusColor(r.status))
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Route `request_new/{type}`: the form for one kind; Advance asks an amount, Permission dates. */
@Composable
fun RequestNewScreen(nav: NavHostController) {
    // Reads the type argument from whichever entry is on top of the back stack at composition. A
    // missing argument becomes an empty string.
    val type = nav.currentBackStackEntry?.arguments?.getString("type").orEmpty()
    // An unmatched type, including the empty one, opens the Other form.
    val kind = RequestKind.entries.firstOrNull { it.apiName == type } ?: RequestKind.Other
    // Keyed apart from the list screen's instance, so the two never share busy, done or messages.
    val vm = viewModel(key = "request_new") { RequestsViewModel(AppGraph.repository) }
    val busy by vm.busy.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    // Keyed on done, the effect runs again when creation succeeds and then leaves the form.
    LaunchedEffect(done) { if (done) nav.popBackStack() }
    var reason by rememberSaveable { mutableStateOf("") }
    var amount by rememberSaveable { mutableStateOf("") }
    // Dates use plain remember, so unlike reason and amount they are lost when the activity is
    // recreated.
    var start by remember { mutableStateOf<LocalDate?>(null) }
    var end by remember { mutableStateOf<LocalDate?>(null) }
    // Readiness depends on the kind. Advance needs an amount that parses above zero: "12.5"
    // passes, while "0", "abc" and "12,5" do not. Permission needs only a start date. Letter and
    // Other need a non-blank reason.
    val ready = when (kind) {
        RequestKind.Advance -> (amount.toDoubleOrNull() ?: 0.0) > 0.0
        RequestKind.Permission -> start != null
        else -> reason.isNotBlank()
    }
    Scaffold(
        topBar = { HrTopBar(stringResource(kindLabel(kind)), onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only Advance shows the amount field and only Permission shows the date pair; every
            // kind shows the reason field.
            if (kind == RequestKind.Advance) {
                OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.request_amount)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            }
            if (kind == RequestKind.Permission) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    DateField(stringResource(R.string.start_date), start, { start = it }, Modifier.weight(1f))
                    DateField(stringResource(R.string.end_date), end, { end = it }, Modifier.weight(1f))
                }
            }
            OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.reason)) }, minLines = 3)
            // Every field is sent whatever the kind. An empty end falls back to start, so one date
            // goes out as both start and end, in LocalDate's ISO text. An unparsable amount
            // becomes null, and a blank reason is sent as null rather than "".
            Button(
                onClick = {
                    vm.create(NewRequestBody(kind.apiName, start?.toString(), (end ?: start)?.toString(), amount.toDoubleOrNull(), reason.trim().ifBlank { null }))
                },
                enabled = ready && !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.submit)) }
        }
    }
}
