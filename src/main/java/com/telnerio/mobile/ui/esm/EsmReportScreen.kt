/*
 * Builds the service report form for one visit of a ticket and hands it to EsmReportViewModel for
 * sending. The form fields live in remembered state outside StateContent. They are prefilled from
 * the loaded ticket's matching visit and read back only when Save is pressed, where EsmReportBody
 * is assembled with signature and photos left null. The view model then fills those two from the
 * picked photo Uris and the bitmap of the drawn signature. Once its saved flag turns true, the
 * screen leaves the back stack.
 */
package com.telnerio.mobile.ui.esm

import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmChecklistItem
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent

/** Route `esm_report/{ticketId}/{visitId}`: the visit's service report with checklist and signature. */
@Composable
fun EsmReportScreen(nav: NavHostController) {
    // The navigation arguments are read once, and a missing ticketId or visitId reaches the view
    // model as an empty string through orEmpty.
    val args = remember { nav.currentBackStackEntry?.arguments }
    // viewModel() keeps the instance for this back stack entry, so the factory runs only on first
    // creation and recompositions reuse the same view model and its ids.
    val vm: EsmReportViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EsmReportViewModel(
            AppGraph.repository, args?.getString("ticketId").orEmpty(), args?.getString("visitId").orEmpty(),
        ) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val meta by vm.meta.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val saved by vm.saved.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    // Keyed on saved, so the effect reruns on each change of the flag, and only the change to true
    // pops back to the previous screen.
    LaunchedEffect(saved) { if (saved) nav.popBackStack() }

    // Each field comes from its own calculation function and is held with remember outside
    // StateContent. It therefore outlives reloads of the ticket but not recreation of the
    // activity.
    val findings = remember(calculation = FindingsState)
    val workDone = remember(calculation = WorkDoneState)
    val result = remember(calculation = ResultState)
    val eqStatus = remember(calculation = EqStatusState)
    val minutes = remember(calculation = MinutesState)
    val km = remember(calculation = KmState)
    val receiver = remember(calculation = ReceiverState)
    // The prefill effect below fills this list, and each checklist card receives the list and its
    // item's index.
    val checklist = remember { mutableStateListOf<EsmChecklistItem>() }
    val photos = remember { mutableStateListOf<Uri>() }
    // The strokes and canvas size gathered here end up in toBitmap, whose result the view model
    // encodes as PNG.
    val sig = remember { SignatureState() }
    // Every pick, from camera or gallery, is appended without checking for repeats, so an image
    // picked twice is sent twice.
    val picker = rememberPhotoPicker { photos.addAll(it) }

    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.esm_report_title), { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        StateContent(state, vm::refresh, Modifier.padding(pad)) { t ->
            // Prefill once from what the visit already holds; the checklist falls back to the ticket's PM list.
            LaunchedEffect(t.id) {
                // The visit is matched by the id this screen was opened with; when none matches, v
                // is null and the fields below get empty text or null.
                val v = t.visits?.firstOrNull { it.id == vm.visitId }
                // Each field is filled only while it is still empty. If this effect runs again,
                // for a new ticket id or when the content re-enters composition, text the user
                // already typed is kept.
                if (findings.value.isEmpty()) findings.value = v?.findings.orEmpty()
                if (workDone.value.isEmpty()) workDone.value = v?.workDone.orEmpty()
                if (result.value == null) result.value = v?.result
                if (receiver.value.isEmpty()) receiver.value = v?.customerName.orEmpty()
                if (checklist.isEmpty()) {
                    // The visit's own checklist wins when it has items; otherwise each PM line of
                    // the ticket becomes a new item with only item set, so two lines give two
                    // items. With neither, the list stays empty and the heading below is hidden.
                    checklist.addAll(v?.checklist?.takeIf { it.isNotEmpty() } ?: t.pmChecklist.orEmpty().map { EsmChecklistItem(item = it) })
                }
            }
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Nulls are dropped before joining, so a ticket with a number but no title shows
                // the number alone, without a separator.
                Text(listOfNotNull(t.number, t.title).joinToString(" · "), fontWeight = FontWeight.SemiBold)
                OutlinedTextField(findings.value, { findings.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.esm_findings)) }, minLines = 2)
                OutlinedTextField(workDone.value, { workDone.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.esm_work_done)) }, minLines = 2)
                // A null choice is ignored, so a result once set can be changed but not cleared;
                // until meta loads, the option list is empty.
                OptionPicker(stringResource(R.string.esm_result), meta?.results.orEmpty(), result.value) { it?.let(ResultSetter(result)) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        minutes.value, remember(minutes) { MinutesFilter(minutes) }, Modifier.weight(1f),
                        label = { Text(stringResource(R.string.esm_minutes)) }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    OutlinedTextField(
                        km.value, remember(km) { KmFilter(km) }, Modifier.weight(1f),
                        label = { Text(stringResource(R.string.esm_km)) }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    )
                }
                if (checklist.isNotEmpty()) Text(stringResource(R.string.esm_checklist), fontWeight = FontWeight.SemiBold)
                // EsmChecklistItemContent returns the card content as a lambda, invoked here with
                // the Card's ColumnScope.
                checklist.forEachIndexed { i, item -> Card(Modifier.fillMaxWidth()) { EsmChecklistItemContent(item, checklist, i)(this) } }
                OptionPicker(stringResource(R.string.esm_equipment_status), meta?.equipmentStatuses.orEmpty(), eqStatus.value) {
                    it?.let(EqStatusSetter(eqStatus))
                }
                OutlinedTextField(
                    receiver.value, remember(receiver) { ReceiverFilter(receiver) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.esm_receiver)) }, singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.esm_signature), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    TextButton(onClick = remember(sig) { SignatureClear(sig) }) { Text(stringResource(R.string.esm_clear_signature)) }
                }
                // onSizeChanged hands the canvas pixel size to the signature state. pointerInput
                // is keyed on sig, so gesture detection restarts only if that object changes.
                Canvas(
                    Modifier.fillMaxWidth().height(160.dp).background(Color.White)
                        .onSizeChanged { sig.size = it }
                        .pointerInput(sig) { detectDragGestures(onDragStart = SignaturePadStrokeStart(sig), onDrag = SignaturePadStrokeMove(sig)) },
                    stringResource(R.string.esm_signature),
                ) {
                    // Each stroke is drawn as segments between consecutive points: n points give
                    // n-1 lines, and a stroke with a single point draws nothing.
                    sig.strokes.forEach { s -> for (i in 1 until s.size) drawLine(Color(0xFF0E1B3D), s[i - 1], s[i], strokeWidth = 5f) }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Opens the camera-or-gallery chooser of rememberPhotoPicker, whose returned
                    // Uris are appended to photos.
                    OutlinedButton(onClick = picker.open) { Text(stringResource(R.string.esm_add_photos)) }
                    if (photos.isNotEmpty()) {
                        Text(stringResource(R.string.esm_photo_count, photos.size), Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Disabled while busy, so a second submit cannot start during a running one. Blank
                // trimmed text becomes null. Minutes use toIntOrNull, so "90" gives 90 and "1.5"
                // gives null. A decimal comma in km becomes a point first, so "12,5" gives 12.5.
                Button(
                    onClick = {
                        vm.submit(
                            ctx,
                            EsmReportBody(
                                findings = findings.value.trim().ifEmpty { null },
                                workDone = workDone.value.trim().ifEmpty { null },
                                result = result.value,
                                workMinutes = minutes.value.toIntOrNull(),
                                travelKm = km.value.replace(',', '.').toDoubleOrNull(),
                                checklist = checklist.toList(),
                                customerName = receiver.value.trim().ifEmpty { null },
                                signature = null,
                                equipmentStatus = eqStatus.value,
                                photos = null,
                            ),
                            photos.toList(),
                            sig.toBitmap(),
                        )
                    },
                    Modifier.fillMaxWidth().height(52.dp),
                    enabled = !busy,
                ) { Text(stringResource(R.string.esm_save_report)) }
            }
        }
    }
}
