/*
 * Builds the field-visit screen: VisitsScreen obtains a VisitsViewModel, collects its flows and,
 * by the mode string, shows either a visit list driven by the view model's state or a customer
 * search tab. Starting a visit, planned or unplanned, passes through runWithLocation, which checks
 * that location services are on and permission is held, and otherwise parks the action until the
 * permission result arrives. Visit rows are drawn by VisitCard, with ActionCard choosing the
 * card's main button and visitStatusColor giving the stripe and chip the same color. PlanDay adds
 * a scrollable date strip above the chosen day's visits, and a cancel dialog runs over the screen
 * while a cancel target is set.
 */
package com.telnerio.mobile.ui.visits

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.brandNavy
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Root composable of the visits feature; mode picks both the title and the body, and the callbacks
 * let the caller handle navigation to planning, editing, check-out and new-customer screens.
 */
@Composable
fun VisitsScreen(
    mode: String = "plan",
    onBack: () -> Unit,
    onPlan: (customerId: String?, date: String?) -> Unit,
    onEditPlan: (visitId: String) -> Unit,
    onCheckOut: (visitId: String, customerName: String) -> Unit,
    onNewCustomer: () -> Unit
) {
    // viewModel() keeps one instance per owner, so this factory only runs on first creation and
    // later recompositions reuse the same VisitsViewModel built on AppGraph.repository.
    val vm: VisitsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        // The cast is unchecked because create ignores modelClass and always returns a
        // VisitsViewModel.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VisitsViewModel(AppGraph.repository) as T
    })
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen does not update while it is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    val customers by vm.customers.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    // The State object itself is kept so it can be passed on to VisitsContent, while busy below
    // reads its current value for this composable.
    val busyState = vm.busy.collectAsStateWithLifecycle()
    val busy by busyState
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    val ctx = LocalContext.current
    // rememberSaveable keeps the selected day across configuration changes, and the same holder is
    // shared by the plan button and the visit content so both see one day.
    val selectedDay = rememberSaveable(init = SelectedDayState)
    // Saved with the screen, so a start that waits on the system permission dialog still runs
    // when the activity is recreated while the dialog is open.
    var pending by rememberSaveable { mutableStateOf<PendingStart?>(null) }
    // Plain remember rather than rememberSaveable, so an open cancel dialog is not restored after
    // the activity is recreated.
    val cancelTarget = remember { mutableStateOf<Visit?>(null) }

    // Receives the result of the location permission request launched by runWithLocation and
    // resumes the parked start action.
    val requestPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val action = pending
        // pending is cleared before dispatch, so a later result can never rerun the same start
        // action.
        pending = null
        // One granted permission out of the requested set is enough to go ahead; if the user
        // denied all of them, or nothing was parked, the permission message is shown instead.
        if (result.values.any { it } && action != null) {
            when (action) {
                is PendingStart.Planned -> vm.checkIn(ctx.applicationContext, action.visitId)
                is PendingStart.Unplanned -> vm.startUnplanned(ctx.applicationContext, action.customerId, null)
            }
        } else {
            // Reached when every requested permission is denied.
            vm.message(UiText.Res(R.string.visit_location_permission))
        }
    }
    // Shared gate for both kinds of start: it calls the view model at once when it can, or stores
    // the action and asks for permission, leaving the launcher callback to finish the work.
    fun runWithLocation(action: PendingStart) {
        // Location services are checked first and the function returns early, so the permission
        // dialog never opens while location is switched off.
        if (!LocationHelper.isLocationEnabled(ctx)) { vm.message(UiText.Res(R.string.location_disabled)); return }
        // The application context is passed to the view model so the work it starts is not tied to
        // this activity's context.
        if (LocationHelper.hasPermission(ctx)) {
            when (action) {
                is PendingStart.Planned -> vm.checkIn(ctx.applicationContext, action.visitId)
                is PendingStart.Unplanned -> vm.startUnplanned(ctx.applicationContext, action.customerId, null)
            }
        } else {
            // The action must be stored before launch because the result callback reads pending to
            // know what to run.
            pending = action
            requestPermission.launch(LocationHelper.PERMISSIONS)
        }
    }

    // The floating plan button appears only in plan mode; any mode not named in the title mapping,
    // including plan itself, gets the plan title.
    Scaffold(
        snackbarHost = { SnackbarHost(snack) },
        floatingActionButton = {
            if (mode == "plan")
                FloatingActionButton(onClick = PlanClick(onPlan, selectedDay)) {
                    Icon(Icons.Default.Event, stringResource(R.string.plan))
                }
        },
        topBar = {
            HrTopBar(
                title = stringResource(
                    when (mode) {
                        "customers" -> R.string.customers
                        "history" -> R.string.visits_history
                        "followups" -> R.string.visits_followups
                        "new" -> R.string.visits_new_title
                        else -> R.string.visits_plan_title
                    }
                ),
                onBack = onBack,
                actions = { VisitsTopBarContent(vm)(this) }
            )
        }
    ) { pad ->
        Column(modifier = Modifier.padding(pad).fillMaxSize()) {
            // While the view model is busy, a small progress row with the getting-location text
            // sits above the content in every mode.
            if (busy) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.getting_location), style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Only plan, followups and history show the visit state; every other mode value,
            // including customers and new, falls through to the customer tab.
            when (mode) {
                "plan", "followups", "history" -> StateContent(state, onRetry = RefreshReference(vm)) { data -> VisitsContent(::runWithLocation, onCheckOut, onEditPlan, cancelTarget, mode, selectedDay, busyState)(data) }
                else -> CustomersTab(customers, query, busy, SetQueryReference(vm), LoadCustomersReference(vm),
                    onPlan = PlanVisitForCustomer(onPlan),
                    onStartNow = StartUnplannedVisit(::runWithLocation),
                    onNewCustomer = onNewCustomer)
            }
        }
    }
    // The value is copied into a local so it can be smart-cast. A state's value cannot be
    // smart-cast.
    val target = cancelTarget.value
    // The dialog exists only while a target is set; clearing cancelTarget through dismiss, keep or
    // confirm removes it.
    if (target != null) {
        // Because this remember sits inside the if, the reason text is dropped when the dialog
        // closes, and each reopening starts with an empty field.
        val reason = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = ClearCancelVisit(cancelTarget),
            title = { Text(stringResource(R.string.cancel_visit)) },
            text = {
                Column {
                    // A visit without a customer name shows an empty bold line rather than
                    // failing.
                    Text(target.customerName.orEmpty(), fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = reason.value, onValueChange = SetCancelReason(reason),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.reason)) }
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = CancelVisitConfirm(target, cancelTarget, vm, reason)) {
                    Text(stringResource(R.string.cancel_visit_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = ClearCancelVisit(cancelTarget)) {
                    Text(stringResource(R.string.cancel_visit_keep))
                }
            }
        )
    }
}

// Picks the primary action (end or start) for a visit and wires its callbacks into a card.
@Composable
internal fun ActionCard(visit: Visit, actions: VisitActions) {
    // Chooses the primary button in order: check-out wins whenever allowed, start is offered only
    // when the visit can start and no other visit is in progress, and otherwise the card has no
    // primary button. For example, a visit with both canCheckOut and canStart true gets End visit.
    VisitCard(
        visit = visit,
        busy = actions.busy,
        primary = when {
            visit.canCheckOut -> stringResource(R.string.end_visit) to { actions.onCheckOut(visit) }
            // actions.inProgress being non-null hides the start button on every other card, so
            // only one visit can be started from this list at a time.
            visit.canStart && actions.inProgress == null ->
                stringResource(R.string.start_visit) to { actions.onStart(visit) }
            else -> null
        },
        onEdit = { actions.onEdit(visit) },
        onCancel = { actions.onCancel(visit) }
    )
}

// --- Tabs -------------------------------------------------------------------
@Composable
internal fun PlanDay(
    data: VisitsData,
    selected: String,
    onSelect: (String) -> Unit,
    actions: VisitActions
) {
    // Date strip from one week back to 45 days ahead.
    val today = LocalDate.now()
    // The range -7..45 is inclusive, giving 53 dates with today at index 7; keying on today
    // rebuilds the list only when the date changes, since equal LocalDate values keep the cached
    // list.
    val dates = remember(today) { (-7L..45L).map { today.plusDays(it) } }

    // Number of non-cancelled visits per planned day.
    val daysWithVisits = remember(data) {
        // Cancelled visits are excluded, so a day that has only cancelled visits gets no dot. The
        // first 10 characters of plannedDate give the yyyy-MM-dd prefix, matching
        // LocalDate.toString(). A visit without a plannedDate is not counted.
        data.visits.filter{ it.status != "Cancelled"}
        .mapNotNull { it.plannedDate?.take( 10)  } // YYYY-MM-DD
           .groupingBy { it }.eachCount()
    }

    // The strip opens two cells before the selected day so a little context is visible on its
    // left; with today selected the first visible index is 5. A selected value not in the list
    // gives -1, and -3 is clamped to 0. The initial index is used only on first composition.
    val strip = rememberLazyListState(maxOf(dates.indexOfFirst{ it.toString() == selected} - 2, 0))

    // Without a UI language set, month and weekday abbreviations fall back to Arabic formatting.
    val lang = AppGraph.uiLanguage ?: "ar"
    val monthFmt = remember(lang) { DateTimeFormatter.ofPattern("MMM", Locale(lang)) }
    val dowFmt = remember(lang) { DateTimeFormatter.ofPattern("EEE", Locale(lang)) }

    val bar = brandNavy
    val onBar = Color.White
    // Bundles everything a date cell needs so the LazyRow item lambda below only has to pass the
    // scope and index.
    val cell = PlanDayCellItem(dates, selected, today, daysWithVisits, bar, onBar, onSelect, dowFmt, monthFmt)

    Column(Modifier.fillMaxSize()) {
        // Date strip
        LazyRow(
            modifier = Modifier.fillMaxWidth().background(bar),
            state = strip,
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // One cell per date, looked up by index in the shared dates list.
            items(dates.size) { i -> cell(this, i) }
        }

        // Visits for selected day
        val visits = data.forDay(selected)
            LazyColumn(
            modifier =  Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start =  16.dp, top = 12.dp, end = 16.dp, bottom =  88.dp),
            verticalArrangement = Arrangement.spacedBy( 10.dp)
        ) {
            // With no visits the empty message is added as a single item, and the items call below
            // then adds nothing since its count is zero.
            if (visits.isEmpty()) {
                item {
                    EmptyBox(stringResource(R.string.visits_none_today))
                }
            }
            // The row renderer is built once per composition and reused for every index of the
            // selected day's list.
            val item = PlanDayVisitItem(visits, actions)
            items(visits.size) { i -> item(this, i) }
        }
    }
}

@Composable
internal fun SimpleList(list: List<Visit>, empty: String, actions: VisitActions) {
    // Flat list used where no date strip is needed, with the same empty handling as PlanDay: an
    // empty list shows only the message item.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The empty text is passed in by the caller, so each mode can show its own wording.
        if (list.isEmpty()) item { SimpleListEmptyItem(empty)(this) }
        val item = SimpleListItem(list, actions)
        items(list.size) { i -> item(this, i) }
    }
}

@Composable
internal fun VisitCard(
    visit: Visit,
    busy: Boolean,
    primary: Pair<String, () -> Unit>?,
    onEdit: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) {
    // Lays out one visit: a status stripe, header with name and chip, detail lines, check-in and
    // sync state, then up to three buttons.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        // IntrinsicSize.Min gives the row a measured height, which lets the stripe's fillMaxHeight
        // match the height of the content column beside it.
        Row(Modifier.height(IntrinsicSize.Min)) {
            // Colored status stripe on the leading edge.
            Box(
                Modifier
                    .width(6.dp)
                    .fillMaxHeight()
                    .background(visitStatusColor(visit.status))
            )
            // weight(1f) gives the content all width left over after the 6 dp stripe.
            Column(modifier = Modifier.weight(1f).padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Customer name — the most important info.
                        Text(
                            visit.customerName.orEmpty(),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                        // Customer details.
                        val details =
                            listOfNotNull(visit.customerType, visit.area).filter{ it.isNotBlank()}
                        // Null and blank parts are dropped before joining, so a type of Retail
                        // with a blank area shows just Retail with no separator.
                        if (details.isNotEmpty()) {
                            Text(
                                details.joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // The chip uses the same visitStatusColor as the stripe, so both always agree
                    // for a given status.
                    StatusChip(
                        visit.statusText.orEmpty(),
                        visitStatusColor(visit.status)
                    )
                }

                // Visit detail lines: purpose / plan note.
                val purposeLine = listOfNotNull(visit.purpose, visit.planNote).filter{ it.isNotBlank()}
                // Purpose and plan note are joined with a dash; a purpose of Demo with a plan note
                // of Bring samples shows Demo — Bring samples, and either part alone shows without
                // the dash.
                if (purposeLine.isNotEmpty()) {
                    Spacer(modifier =  Modifier.height( 4.dp))
                    Text(
                        purposeLine.joinToString(" — "),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Only missed visits show the planned date, in the error color.
                if (visit.status == "Missed") {
                    Text(
                        stringResource(R.string.planned_for_value, Fmt.date(visit.plannedDate)),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                // The planner line appears only when plannedBy has visible text.
                if (! visit.plannedBy.isNullOrBlank()) {
                    Text(
                        stringResource(R.string.planned_by_value, visit.plannedBy),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // Check-in time, check-out time and location are all shown only once a check-in
                // exists; only the text after the first T is passed to Fmt.time, and a value with
                // no T is passed whole.
                if (visit.checkInAt != null) {
                    Spacer(
                        Modifier.height( 6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "⬇ ${Fmt.time(visit.checkInAt.substringAfter( 'T'))}",
                            style = MaterialTheme.typography.titleMedium,
                            color = Color(0xFF138A7E)
                        )
                        // Check-out time sits on the same row as check-in and only appears when
                        // checkOutAt is set.
                        visit.checkOutAt?.let {
                            Spacer(modifier = Modifier.width( 18.dp))
                            Text(
                                "⬆ ${Fmt.time(it.substringAfter('T'))}",
                                style = MaterialTheme.typography.titleMedium,
                                color = Color(0xFFB0213C)
                            )
                        }
                    }
                    // Location text switches to the error color when the visit is flagged far.
                    visit.locationText?.let {
                        if (it.isNotBlank()) Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = if (visit.far) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // At most one sync tag is shown, chosen in order pending, then needs review, then
                // offline. The color follows needsReview alone, so a visit both pending and
                // needing review shows the waiting text in the error color.
                if (visit.pending || visit.offline || visit.needsReview) {
                    val tag = when {
                        visit.pending -> "⏳ ${stringResource(R.string.waiting_to_send)}"
                        visit.needsReview -> "⚠ ${stringResource(R.string.visit_needs_review)}"
                        else -> "📴 ${stringResource(R.string.visit_recorded_offline)}"
                    }
                    Text(
                        tag,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (visit.needsReview) MaterialTheme.colorScheme.error else Color(0xFFB4570B)
                    )
                }
                // Outcome text is shown with a check mark prefix only when it is not blank.
                visit.outcomeText?.let {
                    if (it.isNotBlank()) Text("✓ $it",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Notes are capped at three lines so long notes do not stretch the card.
                visit.notes?.let {
                    if (it.isNotBlank()) Text(it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 3
                    )
                }
                // Edit and cancel each need both a callback from the caller and visit.canEdit; a
                // card given no callbacks never shows them.
                val editable = onEdit != null && visit.canEdit
                val cancellable = onCancel != null && visit.canEdit
                // The primary button fills the width and is disabled while busy, so a second tap
                // cannot start another location request.
                primary?.let { (text, fn) ->
                    Spacer(Modifier.height(10.dp))
                    Button(onClick = fn, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
                        VisitCardPrimaryLabel(primary)(this)
                    }
                }
                // The spacing above the secondary row is smaller when a primary button is above
                // it.
                if (editable || cancellable) {
                    Spacer(Modifier.height(if (primary != null) 6.dp else 10.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        if (editable) {
                            // The non-null assertion holds because editable was only true when
                            // onEdit was non-null.
                            OutlinedButton(
                                onClick = onEdit!!,
                                modifier = Modifier.weight(1f),
                                enabled = !busy
                            ) {
                                Text(stringResource(R.string.edit_visit))
                            }
                        }
                        // Cancel uses the error color for text and border to mark it apart from
                        // edit.
                        if (cancellable) {
                            OutlinedButton(
                                onClick = onCancel!!,
                                modifier = Modifier.weight(1f),
                                enabled = !busy,
                                border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.6f)),
                                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                            ) {
                                Text(stringResource(R.string.cancel_visit))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Customer picker: the search field reports each change through onQuery, and the list below
 * renders whatever state the caller provides.
 */
@Composable
internal fun CustomersTab(
    state: ScreenState<List<Customer>>,
    query: String,
    busy: Boolean,
    onQuery: (String) -> Unit,
    onRetry: () -> Unit,
    onPlan: (Customer) -> Unit,
    onStartNow: (Customer) -> Unit,
    onNewCustomer: () -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The field shows the query passed in rather than local state, so the text always
            // reflects the view model's query.
            OutlinedTextField(
                value = query,
                onValueChange = onQuery,
                label = { Text(stringResource(R.string.search)) },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(8.dp))
            OutlinedButton(onClick = onNewCustomer) { Text(stringResource(R.string.new_customer_title)) }
        }
        // StateContent handles loading and error with onRetry, and this lambda only runs for
        // loaded data.
        StateContent(state, onRetry) { list ->
            if (list.isEmpty()) {
                // A loaded but empty list shows the no-customers message instead of an empty
                // column.
                EmptyBox(stringResource(R.string.no_customers))
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each row gets the shared busy flag and both callbacks, so planning or
                    // starting is wired per customer.
                    items(list.size) { i ->
                        CustomerRow(list[i], busy, onPlan, onStartNow)
                    }
                }
            }
        }
    }
}

/**
 * Maps the four named statuses to fixed colors; any other status, including null, gets the default
 * color.
 */
internal fun visitStatusColor(status: String?): Color = when (status) {
    "Missed" -> Color(0xFFC93C3C)
    "Cancelled" -> Color(0xFF6A6F7A)
    "Completed" -> Color(0xFF1F8A5B)
    "InProgress" -> Color(0xFFB4570B)
    else -> Color(0xFF2A78D6)
}
