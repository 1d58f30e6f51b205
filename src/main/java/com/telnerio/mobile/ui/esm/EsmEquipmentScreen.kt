/*
 * Shows one ESM equipment item, picked by the id in the route. The screen holds a detail card, a
 * button to its open ticket, a button for a new ticket and the service history. The data comes
 * from EsmEquipmentViewModel, which is built with that id and AppGraph.repository: the item state,
 * the ticket meta, a busy flag, messages and created-ticket events. The new-ticket dialog hands
 * its values to vm::create. Each created ticket then arrives on vm.created and is passed, with
 * onOpenTicket, to the collector that navigates to a ticket route. History cards and the
 * open-ticket button reach the same navigation through onOpenTicket.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent

/** Route `esm_equipment/{id}`: the equipment card, its open ticket, service history and "new ticket". */
@Composable
fun EsmEquipmentScreen(nav: NavHostController) {
    // Read once and remembered; a missing id becomes an empty string, not null.
    val id = remember { nav.currentBackStackEntry?.arguments?.getString("id").orEmpty() }
    // viewModel returns the existing instance for this back stack entry, so the factory and its
    // captured id are used only the first time.
    val vm: EsmEquipmentViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EsmEquipmentViewModel(AppGraph.repository, id) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val meta by vm.meta.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // rememberSaveable keeps the dialog open across configuration changes and process recreation.
    val showNew = rememberSaveable { mutableStateOf(false) }
    val onOpenTicket: (String) -> Unit = { nav.navigate(Routes.esmTicket(it)) }
    MessageEffect(vm.messages, snackbar)
    // Keyed on vm, so collection lasts as long as the screen and restarts only for a new view
    // model.
    LaunchedEffect(vm) { vm.created.collect(EsmEquipmentTicketCollector(onOpenTicket)) }
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.esm_equipment_title), { nav.popBackStack() }) { EsmEquipmentTopBarRefresh(vm)(this) } },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        StateContent(state, remember(vm) { EsmEquipmentRefresh(vm) }, Modifier.padding(pad)) { eq ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Card(Modifier.fillMaxWidth()) { EsmEquipmentDetailCard(eq)(this) }
                // The button to the open ticket appears only when the equipment has an open ticket
                // id.
                eq.openTicketId?.let {
                    Button(onClick = EsmEquipmentOpenTicketAction(onOpenTicket, it), Modifier.fillMaxWidth()) { EsmEquipmentTicketLabel(eq)(this) }
                }
                // The new-ticket button depends only on canOpenTicket, not on whether an open
                // ticket exists.
                if (eq.canOpenTicket) {
                    OutlinedButton(onClick = EsmEquipmentNewTicketAction(showNew), Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.esm_new_ticket))
                    }
                }
                Text(stringResource(R.string.esm_history), fontWeight = FontWeight.SemiBold)
                // A null history shows the heading with no cards below it.
                eq.history.orEmpty().forEach { h ->
                    Card(Modifier.fillMaxWidth().clickable(onClick = EsmEquipmentHistoryTicketAction(h, onOpenTicket))) {
                        Column(Modifier.padding(12.dp)) {
                            // Null parts are dropped before joining, so a missing number leaves no
                            // stray separator; with both null the line is empty.
                            Text(listOfNotNull(h.number, h.title).joinToString(" · "), fontWeight = FontWeight.SemiBold)
                            Text(
                                listOfNotNull(h.typeText, h.statusText, h.resultText, Fmt.date(h.openedAt)).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
    // Placed outside the Scaffold content, so a dialog restored by rememberSaveable shows whatever
    // state the equipment is in.
    if (showNew.value) EsmNewTicketDialog(meta, busy, showNew, vm::create)
}

/** Corrective ticket for this equipment: title, description, priority and "equipment down". */
@Composable
private fun EsmNewTicketDialog(
    meta: EsmMeta?,
    busy: Boolean,
    show: MutableState<Boolean>,
    onCreate: (title: String, description: String?, priority: String, down: Boolean) -> Unit,
) {
    // These values are saveable, so typed text survives rotation. They reset whenever the dialog
    // leaves composition.
    var title by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    // No priority is chosen at first, and create stays disabled until one is picked.
    var priority by rememberSaveable { mutableStateOf<String?>(null) }
    var down by rememberSaveable { mutableStateOf(false) }
    // Confirm closes the dialog first and then calls onCreate. It passes the trimmed title, a
    // blank description turned into null, and the priority, which the enabled check guarantees is
    // non-null. While busy, confirm is disabled.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.esm_new_ticket)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.esm_title_field)) }, singleLine = true)
                OutlinedTextField(description, { description = it }, label = { Text(stringResource(R.string.esm_description)) }, minLines = 2)
                // A null meta or empty priority list gives no chips, so priority stays null and
                // create stays disabled.
                OptionPicker(stringResource(R.string.esm_priority), meta?.priorities.orEmpty(), priority) { priority = it }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.esm_equipment_down), Modifier.weight(1f))
                    Switch(down, { down = it })
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { show.value = false; onCreate(title.trim(), description.trim().ifBlank { null }, priority!!, down) },
                enabled = !busy && title.isNotBlank() && priority != null,
            ) { Text(stringResource(R.string.esm_create)) }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(android.R.string.cancel)) } },
    )
}
