/*
 * Lists the user's service tasks from EsmTasksViewModel, switched between open and done by two
 * filter chips, and offers a lookup of equipment by code. The lookup runs through vm.find, and its
 * results come back on the found flow. This screen collects that flow while it is composed and
 * turns each value into navigation to the equipment route. Tapping a task card opens its ticket.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusBlue
import com.telnerio.mobile.ui.theme.statusRed

/** Route `esm`: my service tasks (open / done) and the equipment lookup by code. */
@Composable
fun EsmScreen(nav: NavHostController) {
    // The factory runs only when the view model is first created for this back stack entry.
    val vm: EsmTasksViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EsmTasksViewModel(AppGraph.repository) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // The typed code survives activity recreation through rememberSaveable.
    var code by rememberSaveable { mutableStateOf("") }
    // Built once per view model, so the top bar button and the list's retry share one refresh
    // action.
    val refresh = remember(vm) { EsmTasksRefreshAction(vm) }
    MessageEffect(vm.messages, snackbar)
    // Keyed on vm, so collection starts once and is cancelled when the screen leaves composition;
    // each value found emits becomes a navigation to that equipment.
    LaunchedEffect(vm) { vm.found.collect(EquipmentFlowCollector { nav.navigate(Routes.esmEquipment(it)) }) }
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.esm_title), { nav.popBackStack() }) { RefreshAction(refresh) } },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            Row(Modifier.padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    code, { code = it }, Modifier.weight(1f),
                    label = { Text(stringResource(R.string.esm_equipment_code)) }, singleLine = true,
                )
                // Enabled only while idle and when the code has a non-blank character; the code is
                // passed to find untrimmed.
                Button(onClick = { vm.find(code) }, Modifier.padding(start = 8.dp), enabled = !busy && code.isNotBlank()) {
                    Text(stringResource(R.string.esm_find))
                }
            }
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Exactly one chip shows as selected, driven by done, and tapping either asks the
                // view model to switch.
                FilterChip(!done, { vm.setDone(false) }, { Text(stringResource(R.string.esm_open_tasks)) })
                FilterChip(done, { vm.setDone(true) }, { Text(stringResource(R.string.esm_done_tasks)) })
            }
            StateContent(state, refresh) { tasks ->
                if (tasks.isEmpty()) EmptyBox(stringResource(R.string.esm_no_tasks))
                else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A task without an id is still listed but does nothing when tapped.
                    items(tasks) { t -> EsmTaskCard(t) { t.id?.let { nav.navigate(Routes.esmTicket(it)) } } }
                }
            }
        }
    }
}

/**
 * Null parts are dropped from each joined line, so a line whose parts are all null still renders
 * as an empty Text.
 */
@Composable
private fun EsmTaskCard(t: EsmTask, onOpen: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(listOfNotNull(t.number, t.title).joinToString(" · "), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                // The status text falls back to the raw status, then to empty. The chip is red
                // when the equipment is down and blue otherwise.
                StatusChip(t.statusText ?: t.status.orEmpty(), if (t.equipmentDown) statusRed else statusBlue)
            }
            Text(listOfNotNull(t.assetNo, t.modelName, t.typeText, t.priorityText).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            Text(listOfNotNull(t.customerName, t.siteName).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            // The due row is left out entirely when resolutionDueAt is null.
            t.resolutionDueAt?.let { Text(stringResource(R.string.esm_due, Fmt.timestamp(it)), style = MaterialTheme.typography.bodySmall) }
        }
    }
}
