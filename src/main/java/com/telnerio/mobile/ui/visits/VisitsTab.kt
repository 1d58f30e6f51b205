package com.telnerio.mobile.ui.visits

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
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
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.main.MainTab
import com.telnerio.mobile.ui.theme.statusBlue
import kotlinx.coroutines.flow.Flow

/** Visits hub tab: punch, the visit in progress, sync state, month summary, today's visits and the way in. */
@Composable
fun VisitsTab(
    refreshBus: Flow<MainTab>,
    snackbar: SnackbarHostState,
    onRoute: (String) -> Unit,
    onCheckOut: (visitId: String, customerName: String) -> Unit,
) {
    val vm: VisitsHubViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VisitsHubViewModel(AppGraph.repository) as T
    })
    // Same as ui.main.OnRefreshRequest, kept here so the tab does not depend on MainScreen.kt.
    LaunchedEffect(refreshBus) { refreshBus.collect { if (it == MainTab.Visits) vm.refresh() } }
    MessageEffect(vm.messages, snackbar)
    val visits by vm.visits.collectAsStateWithLifecycle()
    val summary by vm.summary.collectAsStateWithLifecycle()
    val punch by vm.punch.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val sync by vm.sync.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val data = remember(visits) { VisitsData(visits, VisitMeta()) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) vm.punchNow(ctx.applicationContext)
        else vm.message(UiText.Res(R.string.visit_location_permission))
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        punch?.let { p ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(p.todayCheckIn?.let { stringResource(R.string.punch_in_value, Fmt.time(it)) }
                            ?: stringResource(R.string.not_punched_in))
                        Button(
                            onClick = {
                                if (LocationHelper.hasPermission(ctx)) vm.punchNow(ctx.applicationContext)
                                else permission.launch(LocationHelper.PERMISSIONS)
                            },
                            enabled = !busy,
                            modifier = Modifier.fillMaxWidth()
                        ) { CheckInButtonLabel(p) }
                    }
                }
            }
        }
        if (sync.pending > 0 || sync.failed > 0 || sync.syncing) {
            item { SyncBanner(sync, onSync = vm::syncNow, onOpen = { onRoute(Routes.VISIT_SYNC) }) }
        }
        data.inProgress?.let { v ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(stringResource(R.string.visit_in_progress), style = MaterialTheme.typography.labelMedium)
                        Text(v.customerName.orEmpty(), fontWeight = FontWeight.Bold)
                        Button(onClick = VisitCheckOutAction(v, onCheckOut), modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.end_visit))
                        }
                    }
                }
            }
        }
        summary?.let { s ->
            item {
                Card(Modifier.fillMaxWidth().clickable { onRoute(Routes.VISIT_TARGET) }) {
                    Text(stringResource(R.string.visits_month_value, s.internal, s.external), Modifier.padding(14.dp))
                }
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { onRoute("visits/plan") }, Modifier.weight(1f)) { Text(stringResource(R.string.visits_plan_title)) }
                    OutlinedButton(onClick = { onRoute("visits/customers") }, Modifier.weight(1f)) { Text(stringResource(R.string.customers)) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { onRoute("visits/followups") }, Modifier.weight(1f)) { Text(stringResource(R.string.visits_followups)) }
                    OutlinedButton(onClick = { onRoute("visits/history") }, Modifier.weight(1f)) { Text(stringResource(R.string.visits_history)) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onRoute(Routes.visitPlan()) }, Modifier.weight(1f)) { Text(stringResource(R.string.plan_visit)) }
                    OutlinedButton(onClick = { onRoute(Routes.CUSTOMER_NEW) }, Modifier.weight(1f)) { Text(stringResource(R.string.new_customer_title)) }
                }
            }
        }
        item { Text(stringResource(R.string.visits_today), style = MaterialTheme.typography.titleMedium) }
        if (data.todayList.isEmpty()) item { Text(stringResource(R.string.visits_none_today)) }
        items(data.todayList) { v ->
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(14.dp)) {
                    Text(v.customerName.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    StatusChip(v.statusText ?: v.status.orEmpty(), statusBlue)
                }
            }
        }
    }
}
