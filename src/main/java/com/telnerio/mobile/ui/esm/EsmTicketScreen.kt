/*
 * Shows one service ticket with its header, visits, parts, comment box and activity, and runs the
 * field actions against EsmTicketViewModel. Which actions appear depends on the ticket's canWork
 * and canClose flags and on the user's active visit, the first visit that is both mine and
 * workable. Start and check-in pass through a location-permission step first. The waiting-status
 * dialog, the part dialog and the photo picker keep their open state here and are drawn outside
 * the scaffold, so they survive reloads of the ticket.
 */
package com.telnerio.mobile.ui.esm

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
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
import com.telnerio.mobile.data.model.EsmLookup
import com.telnerio.mobile.data.model.EsmOption
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.EsmVisit
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.InfoRow
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusBlue
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.theme.statusRed

/** Route `esm_ticket/{id}`: the service ticket with its visits, parts, activity and the field actions. */
@Composable
fun EsmTicketScreen(nav: NavHostController) {
    // A missing id becomes an empty string; the same id is reused for the report and resolve
    // routes.
    val id = remember { nav.currentBackStackEntry?.arguments?.getString("id").orEmpty() }
    val vm: EsmTicketViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EsmTicketViewModel(AppGraph.repository, id) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val meta by vm.meta.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    // Runs the action with location permission when it can be had; the view model itself sends
    // no coordinates when it is refused.
    val afterPermission = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The grant result map is ignored: the parked action runs whether or not permission was given,
    // then is cleared so it cannot run twice.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        afterPermission.value?.invoke()
        afterPermission.value = null
    }
    // When permission is already held, the action runs at once; otherwise it is parked and the
    // request is launched. Only one action can be parked, so a second tap before the result
    // replaces the first.
    val withLocation: (() -> Unit) -> Unit = { action ->
        if (LocationHelper.hasPermission(ctx)) action()
        else { afterPermission.value = action; permission.launch(LocationHelper.PERMISSIONS) }
    }
    // A non-null value is the waiting status being asked for and opens the reason dialog below;
    // null means no dialog.
    val waitFor = rememberSaveable { mutableStateOf<String?>(null) }
    // The reason text is shared by the dialog's field and its confirm button.
    val reason = rememberSaveable { mutableStateOf("") }
    val showPart = rememberSaveable { mutableStateOf(false) }
    // PickPhotosAction receives this state with the active visit. The value current when the
    // picker returns is the one addPhotos gets.
    val photoVisit = rememberSaveable { mutableStateOf<String?>(null) }
    val photos = rememberPhotoPicker { vm.addPhotos(ctx, it, photoVisit.value) }
    var comment by rememberSaveable { mutableStateOf("") }
    // Read outside StateContent so the top bar can show the ticket number, with a generic title
    // while nothing is loaded.
    val ticket = state.data
    // Null when the user has no visit that can still be worked. It decides between start, check-in
    // and the report button, and supplies the visit id for new parts.
    val myActive = ticket?.visits?.firstOrNull { it.mine && it.canWork }
    Scaffold(
        topBar = {
            HrTopBar(ticket?.number ?: stringResource(R.string.esm_ticket), { nav.popBackStack() }) { RefreshAction(vm::refresh) }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        StateContent(state, vm::refresh, Modifier.padding(pad)) { t ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                EsmTicketHeader(t) { eq -> nav.navigate(Routes.esmEquipment(eq)) }
                // Without canWork the whole action row is hidden, leaving only the close button,
                // when allowed, and the read-only sections.
                if (t.canWork) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Start shows when there is no active visit, and check-in when there is
                        // one without an arrival time; once arrived, neither shows.
                        if (myActive == null) {
                            Button(onClick = StartVisitWithLocation(withLocation, vm, ctx), enabled = !busy) { Text(stringResource(R.string.esm_start_visit)) }
                        } else if (myActive.arrivedAt == null) {
                            Button(onClick = CheckInWithLocation(withLocation, vm, ctx, myActive), enabled = !busy) { Text(stringResource(R.string.esm_check_in)) }
                        }
                        // Only with an active visit: without one the route would get an empty visit id.
                        if (myActive != null) {
                            // The report route takes the ticket and visit ids. ReportTicketAction
                            // gets the navigation lambda, the ticket, this screen's id and the
                            // visit.
                            Button(onClick = ReportTicketAction({ tk, v -> nav.navigate(Routes.esmReport(tk, v)) }, t, id, myActive), enabled = !busy) {
                                Text(stringResource(R.string.esm_write_report))
                            }
                        }
                        OutlinedButton(onClick = SetInProgressAction(vm), enabled = !busy) { Text(stringResource(R.string.esm_in_progress)) }
                        // Both waiting buttons only set waitFor; the status change itself is sent
                        // from the dialog's confirm button.
                        OutlinedButton(onClick = SetWaitingPartsAction(waitFor), enabled = !busy) { Text(stringResource(R.string.esm_wait_parts)) }
                        OutlinedButton(onClick = SetWaitingCustomerAction(waitFor), enabled = !busy) { Text(stringResource(R.string.esm_wait_customer)) }
                        OutlinedButton(onClick = ShowPartAction(showPart), enabled = !busy) { Text(stringResource(R.string.esm_add_part)) }
                        OutlinedButton(onClick = PickPhotosAction(myActive, photos, photoVisit), enabled = !busy) { Text(stringResource(R.string.esm_add_photos)) }
                        OutlinedButton(onClick = { nav.navigate(Routes.esmResolve(id)) }, enabled = !busy) { Text(stringResource(R.string.esm_resolve)) }
                    }
                }
                if (t.canClose) {
                    // Depends only on canClose, so it can show even when the action row is hidden.
                    Button(onClick = vm::close, Modifier.fillMaxWidth(), enabled = !busy) { Text(stringResource(R.string.esm_close)) }
                }
                EsmSection(stringResource(R.string.esm_visits))
                // Every visit is listed, and a visit without an id ignores its cancel button.
                t.visits.orEmpty().forEach { v -> EsmVisitCard(v, busy) { v.id?.let(vm::cancelVisit) } }
                EsmSection(stringResource(R.string.esm_parts))
                t.parts.orEmpty().forEach { p ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(listOfNotNull(p.name, p.partNo).joinToString(" · "))
                            Text(
                                listOfNotNull("× " + Fmt.number(p.quantity), p.serialOrLot, p.byName).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Delete is offered only on a workable ticket and for parts with an id,
                        // since that id is what deletePart receives.
                        if (t.canWork && p.id != null) {
                            IconButton(onClick = { vm.deletePart(p.id) }, enabled = !busy) {
                                Icon(Icons.Filled.Delete, stringResource(R.string.esm_remove_part))
                            }
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(comment, { comment = it }, Modifier.weight(1f), label = { Text(stringResource(R.string.esm_comment)) })
                    // The comment is trimmed for sending and the field is cleared at once, before
                    // the view model reports success or failure.
                    TextButton(onClick = { vm.comment(comment.trim()); comment = "" }, enabled = !busy && comment.isNotBlank()) {
                        Text(stringResource(R.string.esm_send))
                    }
                }
                EsmSection(stringResource(R.string.esm_activity))
                // Each event shows its formatted time and author above its text, and a null text
                // shows as an empty line.
                t.events.orEmpty().forEach { e ->
                    Column {
                        Text(listOfNotNull(Fmt.timestamp(e.at), e.byName).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        Text(e.text.orEmpty())
                    }
                }
            }
        }
    }
    // Drawn whenever waitFor holds a status. Each slot's builder returns a composable lambda that
    // is invoked in place.
    waitFor.value?.let { st ->
        AlertDialog(
            onDismissRequest = DismissStatusAction(waitFor),
            confirmButton = { ConfirmButtonContent(vm, st, waitFor, reason)() },
            dismissButton = { ClearWaitForButtonContent(waitFor)() },
            title = { StatusLabelContent(st)() },
            text = { ReasonFieldContent(reason)() },
        )
    }
    // New parts are tied to the active visit's id, or to no visit when there is none. The
    // catalogue stays empty until meta has loaded.
    if (showPart.value) EsmAddPartDialog(meta?.parts.orEmpty(), showPart) { partId, name, qty, serial ->
        vm.addPart(partId, name, qty, serial, myActive?.id)
    }
}

@Composable
private fun EsmSection(title: String) {
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun EsmTicketHeader(t: EsmTicket, onEquipment: (String) -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t.title.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // Colour priority: a Breached SLA is red even while waiting, otherwise a set wait
                // reason is orange, and everything else is blue.
                StatusChip(t.statusText ?: t.status.orEmpty(), if (t.slaState == "Breached") statusRed else if (t.waitReason != null) statusOrange else statusBlue)
            }
            Text(listOfNotNull(t.typeText, t.priorityText).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            t.waitReason?.let { InfoRow(stringResource(R.string.esm_wait_reason), it) }
            InfoRow(stringResource(R.string.esm_due_label), Fmt.timestamp(t.resolutionDueAt))
            // The equipment line works as a link only when equipmentId is set, and a tap passes
            // that id to onEquipment.
            Text(
                listOfNotNull(t.assetNo, t.modelName, t.serialNumber).joinToString(" · "),
                Modifier.clickable(enabled = t.equipmentId != null) { t.equipmentId?.let(onEquipment) },
                color = MaterialTheme.colorScheme.primary,
            )
            InfoRow(stringResource(R.string.esm_customer), listOfNotNull(t.customerName, t.siteName).joinToString(" · "))
            InfoRow(stringResource(R.string.esm_department), listOfNotNull(t.department, t.location, t.address).joinToString(" · "))
            InfoRow(stringResource(R.string.esm_coverage), t.coverageText)
            // The reporter row appears only with a reporter name, and the phone is appended when
            // present.
            t.reporterName?.let { InfoRow(stringResource(R.string.esm_reporter), listOfNotNull(it, t.reporterPhone).joinToString(" · ")) }
            t.description?.let { Text(it, Modifier.padding(top = 8.dp)) }
        }
    }
}

@Composable
private fun EsmVisitCard(v: EsmVisit, busy: Boolean, onCancel: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(v.engineerName.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                StatusChip(v.statusText ?: v.status.orEmpty(), statusBlue)
            }
            Text(
                listOfNotNull(Fmt.timestamp(v.arrivedAt ?: v.plannedAt), v.resultText, Fmt.minutes(v.workMinutes)).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
            v.workDone?.let { Text(it) }
            if (!v.photos.isNullOrEmpty()) Text(stringResource(R.string.esm_photo_count, v.photos.size), style = MaterialTheme.typography.bodySmall)
            // Cancel appears only on the user's own visit that can still be worked.
            if (v.mine && v.canWork) {
                TextButton(onClick = onCancel, enabled = !busy) { Text(stringResource(R.string.esm_cancel_visit)) }
            }
        }
    }
}

/** A part from the catalogue ([parts]) or typed by name, with quantity and serial/lot. */
@Composable
private fun EsmAddPartDialog(
    parts: List<EsmLookup>,
    show: MutableState<Boolean>,
    onAdd: (partId: String?, name: String?, qty: Double, serial: String?) -> Unit,
) {
    // These values are saveable, but the dialog leaves composition when closed. Each opening
    // therefore starts with no part, an empty name and quantity 1.
    var partId by rememberSaveable { mutableStateOf<String?>(null) }
    var name by rememberSaveable { mutableStateOf("") }
    var qty by rememberSaveable { mutableStateOf("1") }
    var serial by rememberSaveable { mutableStateOf("") }
    // A decimal comma is accepted, so "2,5" gives 2.5; text that is not a number gives null and
    // keeps Add disabled.
    val quantity = qty.replace(',', '.').toDoubleOrNull()
    // Add is enabled only for a quantity above zero and either a catalogue part or a non-blank
    // name, which is why quantity!! holds at click time. The name is sent only when no catalogue
    // part is chosen, and the dialog closes before onAdd runs.
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.esm_add_part)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // optional allows choosing no catalogue part, and while none is chosen a free
                // part-name field is shown instead.
                OptionPicker(stringResource(R.string.esm_part), parts.map { EsmOption(it.id, it.name) }, partId, optional = true) { partId = it }
                if (partId == null) {
                    OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.esm_part_name)) }, singleLine = true)
                }
                OutlinedTextField(qty, { qty = it }, label = { Text(stringResource(R.string.esm_quantity)) }, singleLine = true)
                OutlinedTextField(serial, { serial = it }, label = { Text(stringResource(R.string.esm_serial_lot)) }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    show.value = false
                    onAdd(partId, name.trim().takeIf { partId == null && it.isNotEmpty() }, quantity!!, serial.trim().ifEmpty { null })
                },
                enabled = quantity != null && quantity > 0 && (partId != null || name.isNotBlank()),
            ) { Text(stringResource(R.string.esm_add)) }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(android.R.string.cancel)) } },
    )
}
