/*
 * Builds the new-leave request form: a route wrapper reads prefill values from navigation
 * arguments and hands them to a screen whose state lives in a NewLeaveViewModel. The screen
 * collects the model's streams for substitutes, leave types, form fields, preview, loading and
 * submit flags, and rebuilds the form from them on every change. Field edits go back to the model
 * through action objects or updateForm, while the free-text reason stays in local saveable state
 * and is handed to the submit action. A preview with an error or conflicts shows a banner and
 * disables submit, and a true submitted flag triggers navigation back.
 */
package com.telnerio.mobile.ui.leaves

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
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
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.Substitute
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent

import java.time.LocalDate
import java.time.ZoneOffset

/** Route `leave_new?start&end&sub`: the new-leave form, prefilled from the route. */
@Composable
fun LeaveNewScreen(nav: NavHostController) {
    // Arguments come from whichever back stack entry is current when this composes; each missing
    // argument becomes an empty string through orEmpty().
    val args = nav.currentBackStackEntry?.arguments
    // Back and a finished submit both pop the back stack, so a successful request returns to the
    // previous screen.
    NewLeaveScreen(
        onBack = { nav.popBackStack() },
        onSubmitted = { nav.popBackStack() },
        prefillStart = args?.getString("start").orEmpty(),
        prefillEnd = args?.getString("end").orEmpty(),
        prefillSubstitute = args?.getString("sub").orEmpty(),
    )
}

/**
 * Hosts the form for one request; prefill values are plain strings with an empty default, and the
 * view model decides how to use them.
 */
@Composable
fun NewLeaveScreen(
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
    prefillStart: String = "",
    prefillEnd: String = "",
    prefillSubstitute: String = "",
) {
    // A ViewModelProvider factory is only asked to create when no model is stored yet for this
    // owner, so the prefill values are read once and later recompositions with other values keep
    // the existing model.
    val model: NewLeaveViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // create is generic over T, so the concrete model has to be cast; modelClass is never
            // checked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NewLeaveViewModel(AppGraph.repository, prefillStart, prefillEnd, prefillSubstitute) as T
        },
    )
    // Each model stream is collected with collectAsStateWithLifecycle, which pauses collection
    // while the lifecycle is below STARTED and recomposes the screen on every new value.
    val substitutes by model.substitutes.collectAsStateWithLifecycle()
    val types by model.types.collectAsStateWithLifecycle()
    val form by model.form.collectAsStateWithLifecycle()
    val preview by model.preview.collectAsStateWithLifecycle()
    val previewError by model.previewError.collectAsStateWithLifecycle()
    val previewLoading by model.previewLoading.collectAsStateWithLifecycle()
    val submitting by model.submitting.collectAsStateWithLifecycle()
    val submitted by model.submitted.collectAsStateWithLifecycle()

    // Submit successes/errors are shown in a Snackbar.
    val snackbarHostState = remember { SnackbarHostState() }
    MessageEffect(model.messages, snackbarHostState)
    // Keyed on submitted, so the effect restarts only when the flag changes; onSubmitted fires
    // once per change to true, not on every recomposition.
    LaunchedEffect(submitted) { if (submitted) onSubmitted() }

    // The reason lives here rather than in the model's form; rememberSaveable keeps it across
    // configuration changes, and the state object itself is passed on so the actions can read and
    // write it.
    val reasonState = rememberSaveable { mutableStateOf("") }
    val reason by reasonState

    Scaffold(
        topBar = {
            HrTopBar(
                title = stringResource(R.string.new_leave_request),
                onBack = onBack,
                actions = {
                    NewLeaveTopBarActions(model)(this)
                    val busy by model.submitting.collectAsStateWithLifecycle()
                    if (busy) {
                        // The top bar collects submitting again on its own and shows a 16 dp
                        // spinner next to the other actions while it is true.
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        StateContent(
            state = types,
            onRetry = LoadTypesAction(model),
            modifier = Modifier.padding(padding),
        ) {
            // Inside StateContent's content lambda the loaded types arrive as it, a
            // List<LeaveType> that feeds both the type picker and the submit guard.
            val typeList = it
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Only a preview that blocks (an error or conflicts) stops the submit.
                val blocked = previewError != null || !preview?.conflicts.isNullOrEmpty()
                // The banner is driven by the same blocked flag that disables the button, so the
                // two always agree.
                if (blocked) {
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                        ),
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Filled.Warning, null, tint = MaterialTheme.colorScheme.onErrorContainer)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                stringResource(R.string.cannot_submit_see_preview),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                            )
                        }
                    }
                }

                // Leave type
                LeaveTypeDropdown(
                    types = typeList,
                    selectedId = form.leaveTypeId,
                    onSelect = SetTypeAction(model),
                )

                // Dates
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Both date fields take weight(1f), splitting the row evenly between start and
                    // end.
                    DateField(
                        label = stringResource(R.string.start_date),
                        date = form.startDate,
                        onPick = SetStartAction(model),
                        modifier = Modifier.weight(1f),
                    )
                    DateField(
                        label = stringResource(R.string.end_date),
                        date = form.endDate,
                        onPick = SetEndAction(model),
                        modifier = Modifier.weight(1f),
                    )
                }

                // Day type
                var dayTypeMenu by remember { mutableStateOf(false) }
                // The open flag uses plain remember, so the day-type menu starts closed again
                // after a configuration change.
                ExposedDropdownMenuBox(expanded = dayTypeMenu, onExpandedChange = { dayTypeMenu = it }) {
                    OutlinedTextField(
                        value = form.dayType,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text(stringResource(R.string.day_type)) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(dayTypeMenu) },
                        modifier = Modifier.menuAnchor().fillMaxWidth(),
                    )
                    // Choosing an entry copies the form with the new dayType through updateForm,
                    // then closes the menu.
                    ExposedDropdownMenu(expanded = dayTypeMenu, onDismissRequest = { dayTypeMenu = false }) {
                        // Each DAY_TYPES entry is shown as its raw string and stored unchanged as
                        // form.dayType.
                        DAY_TYPES.forEach { dt ->
                            DropdownMenuItem(
                                text = { Text(dt) },
                                onClick = {
                                    model.updateForm { f -> f.copy(dayType = dt) }
                                    dayTypeMenu = false
                                },
                            )
                        }
                    }
                }

                // The warning appears only when a "half" or "quarter" day type spans two different
                // dates; with equal dates, or with either date unset, nothing is shown. It only
                // informs, since the submit condition does not read it.
                if ((form.dayType == "half" || form.dayType == "quarter") &&
                    form.startDate != null && form.endDate != null &&
                    form.startDate != form.endDate
                ) {
                    Text(
                        stringResource(R.string.half_quarter_warning),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // Reason
                OutlinedTextField(
                    value = reason,
                    onValueChange = ReasonChangeAction(reasonState),
                    label = { Text(stringResource(R.string.reason)) },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                )

                // Substitute: required for mission leave, optional otherwise.
                val substituteRequired = form.leaveTypeId == "mission"
                // selectedId is the raw substitute id from the form; the picker looks up the
                // display name itself.
                SubstituteDropdown(
                    substitutes = substitutes,
                    selectedId = form.substituteEmployeeId,
                    required = substituteRequired,
                    onSelect = SetSubstituteAction(model),
                )

                // Preview
                if (preview != null || previewError != null || previewLoading) {
                    // The error is turned into text with asString() before the card gets it, so
                    // the card only deals with plain strings.
                    PreviewCard(
                        preview = preview,
                        error = previewError?.asString(),
                        loading = previewLoading,
                    )
                }

                // Submission needs a valid form, no submit already in flight, no blocking preview, and at
                // least one leave type to choose from. The reason is read here at click time.
                Button(
                    onClick = SubmitAction(model, reasonState),
                    enabled = form.isValid() &&
                        !submitting &&
                        !blocked &&
                        typeList.isNotEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                ) {
                    // The label is a string resource, so it follows the device locale.
                    Text(stringResource(R.string.submit))
                }
            }
        }
    }
}

/** Leave-type picker over the given types. */
@Composable
private fun LeaveTypeDropdown(
    types: List<LeaveType>,
    selectedId: String,
    onSelect: (String) -> Unit,
) {
    // The state object is kept apart from the delegate so the helpers below can receive and change
    // the same open flag.
    val menuState = remember { mutableStateOf(false) }
    var menu by menuState
    // A selectedId that matches no type, such as an empty one, leaves the field blank instead of
    // failing.
    val selectedName = types.firstOrNull { it.id == selectedId }?.name.orEmpty()
    ExposedDropdownMenuBox(expanded = menu, onExpandedChange = { menu = it }) {
        // The field is read-only, so the value changes only through the menu; menuAnchor ties the
        // dropdown's position and toggling to it.
        OutlinedTextField(
            value = selectedName,
            onValueChange = LeaveTypeOnValueChangeNoOp,
            readOnly = true,
            label = { Text(stringResource(R.string.leave_type)) },
            trailingIcon = { LeaveTypeTrailingIcon(menuState)() },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        // Dismissal and the item builder both get menuState, so closing the menu after a choice
        // goes through the same flag that the box toggles.
        ExposedDropdownMenu(expanded = menu, onDismissRequest = LeaveTypeDismissAction(menuState)) {
            LeaveTypeMenuItems(types, onSelect, menuState)(this)
        }
    }
}

/** Substitute picker; `required` marks the label with "*", otherwise it is labelled optional. */
@Composable
private fun SubstituteDropdown(
    substitutes: List<Substitute>,
    selectedId: String,
    required: Boolean,
    onSelect: (String) -> Unit,
) {
    // The open flag is held as a state object so SubstituteDropdownDismiss and
    // SubstituteDropdownItems can share it with the box.
    val menuState = remember { mutableStateOf(false) }
    var menu by menuState
    // An empty or unknown id finds no substitute and shows an empty field.
    val selectedName = substitutes.firstOrNull { it.id == selectedId }?.name.orEmpty()
    // The else branch holds the whole concatenation, giving the substitute label plus " *" when
    // required, or plus a space and the optional suffix otherwise.
    val label = stringResource(R.string.substitute) + if (required) " *" else " " + stringResource(R.string.optional_suffix)
    ExposedDropdownMenuBox(expanded = menu, onExpandedChange = { menu = it }) {
        OutlinedTextField(
            value = selectedName,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(menu) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        // Dismissing through SubstituteDropdownDismiss and the entries built below work on the
        // same menuState.
        ExposedDropdownMenu(expanded = menu, onDismissRequest = SubstituteDropdownDismiss(menuState)) {
            // The clear entry sends null, stored as an empty id that matches no substitute, so the
            // field shows blank.
            with(SubstituteDropdownItems(required, { onSelect(it.orEmpty()) }, menuState, substitutes)) { Content() }
        }
    }
}

/**
 * Read-only date input that opens a Material3 date picker dialog; a picked value is reported
 * through onPick, and the shown date always comes from the caller.
 */
@Composable
internal fun DateField(
    label: String,
    date: LocalDate?,
    onPick: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // openState controls whether the dialog is in composition, and the dismiss and pick actions
    // get the same object.
    val openState = remember { mutableStateOf(false) }
    var open by openState
    Box(modifier = modifier) {
        // The ISO form of the LocalDate (year-month-day) goes through Fmt.date for display; a null
        // date shows an empty field.
        OutlinedTextField(
            value = date?.let { Fmt.date(it.toString()) } ?: "",
            onValueChange = DateFieldOnValueChangeNoOp,
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { Icon(Icons.Filled.CalendarMonth, null) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // Transparent overlay so a tap anywhere on the field opens the picker.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickable { open = true },
        )
    }
    // The dialog and its picker state exist only while open, so each opening starts from the
    // current date value.
    if (open) {
        // The Material3 picker works in UTC epoch milliseconds, so the start date becomes its
        // midnight at UTC; with no date, today in the device's zone is used.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = (date ?: LocalDate.now())
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli(),
        )
        // Tapping outside and the cancel button use the same DateFieldDismissAction, so both close
        // the dialog the same way; only the confirm button passes the picker state on for onPick.
        DatePickerDialog(
            onDismissRequest = DateFieldDismissAction(openState),
            confirmButton = {
                TextButton(onClick = DateFieldPickAction(pickerState, onPick, openState)) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = DateFieldDismissAction(openState)) { Text(stringResource(android.R.string.cancel)) }
            },
        ) {
            // The picker only changes pickerState; nothing reaches the caller until the confirm
            // button runs.
            DatePicker(state = pickerState)
        }
    }
}

/** Preview card: days, remaining balance, warning, plan match and conflicts. */
@Composable
private fun PreviewCard(
    preview: LeavePreview?,
    error: String?,
    loading: Boolean,
) {
    // Repeats the caller's guard, so the card draws nothing when there is nothing to show, whoever
    // calls it.
    if (preview == null && error == null && !loading) return
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                stringResource(R.string.preview_title),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Spacer(Modifier.height(6.dp))
            // Loading wins over error, and error wins over a preview, so stale preview values are
            // hidden while a new one loads.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error)
            } else if (preview != null) {
                Text(
                    stringResource(R.string.days_value, Fmt.number(preview.days)),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                )
                // A null remaining balance leaves out its line, while days are always shown.
                preview.remaining?.let {
                    Text(
                        stringResource(R.string.remaining_after_value, Fmt.number(it)),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                }
                // A null, empty or whitespace-only warning adds no row and no spacer.
                if (!preview.warning.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Warning, null, tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(preview.warning, color = MaterialTheme.colorScheme.error)
                    }
                }
                // Plan match line
                val plan = preview.plan
                // The plan line needs both a plan and non-blank text; matches only picks the
                // prefix, ✓ for a match and ⚠ otherwise.
                val planText = plan?.text
                if (plan != null && !planText.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    val prefix = if (plan.matches) "✓ " else "⚠ "
                    Text(
                        prefix + planText,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Conflicts appear inside the preview card, and the same non-empty list also sets
                // the screen's blocked flag.
                ConflictList(preview.conflicts)
            }
        }
    }
}

/** Shows the given conflicts as an error card; renders nothing for a null or empty list. */
@Composable
fun ConflictList(conflicts: List<String>?) {
    // The early return happens before the spacer, so an empty list adds no spacing either.
    if (conflicts.isNullOrEmpty()) return
    Spacer(Modifier.height(8.dp))
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Warning, null, tint = MaterialTheme.colorScheme.onErrorContainer, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(R.string.conflicts_title),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
            // Each conflict string is shown as its own bullet line in the order given.
            conflicts.forEach { conflict ->
                Text("• $conflict", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onErrorContainer)
            }
        }
    }
}
