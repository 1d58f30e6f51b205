package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.model.VisitSummary
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent

/** A route argument of this destination; blank and absent both read as null. */
@Composable
internal fun routeArg(nav: NavHostController, key: String): String? {
    // Inside a NavHost destination the owner is its own back-stack entry, which stays right while
    // another destination is on top (currentBackStackEntry would already be the new one).
    val entry = LocalViewModelStoreOwner.current as? NavBackStackEntry ?: nav.currentBackStackEntry
    return entry?.arguments?.getString(key)?.takeIf { it.isNotBlank() }
}

/** Route `visits`: the day planner. */
@Composable
fun VisitsScreen(nav: NavHostController) = VisitsModeScreen(nav, "plan")

/** Route `visits/{mode}`: plan, followups, history, customers or new. */
@Composable
fun VisitsModeScreen(nav: NavHostController) = VisitsModeScreen(nav, routeArg(nav, "mode") ?: "plan")

@Composable
private fun VisitsModeScreen(nav: NavHostController, mode: String) {
    VisitsScreen(
        mode = mode,
        onBack = { nav.popBackStack() },
        onPlan = { customer, date -> nav.navigate(Routes.visitPlan(customer = customer, date = date)) },
        onEditPlan = { nav.navigate(Routes.visitPlan(id = it)) },
        onCheckOut = { id, name -> nav.navigate(Routes.visitCheckOut(id, name)) },
        onNewCustomer = { nav.navigate(Routes.CUSTOMER_NEW) }
    )
}

/** Route `visit_sync`: the offline queue (pending, failed with discard) and "sync now". */
@Composable
fun VisitSyncScreen(nav: NavHostController) {
    val repo = AppGraph.repository
    val tick = remember { mutableStateOf(0) }
    val pending = remember(tick.value) { repo.getPendingOps() }
    val failed = remember(tick.value) { repo.getFailedOps() }
    val sync = repo.syncState.collectAsState()
    val scope = rememberCoroutineScope()
    Scaffold(topBar = { HrTopBar(stringResource(R.string.sync_title), onBack = { nav.popBackStack() }) }) { pad ->
        LazyColumn(
            Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            content = VisitSyncLazyContent(pending, failed, sync, scope, repo, tick)
        )
    }
}

/** Route `visit_target`: this month's visits against the target. */
@Composable
fun VisitTargetScreen(nav: NavHostController) {
    val loads = remember { mutableStateOf(0) }
    val state = remember { mutableStateOf(ScreenState<VisitSummary>()) }
    LaunchedEffect(loads.value) {
        state.value = when (val r = AppGraph.repository.visitSummary()) {
            is ApiResult.Success -> ScreenState(loading = false, data = r.data)
            is ApiResult.Error -> state.value.copy(loading = false, error = r.message)
        }
    }
    Scaffold(topBar = {
        HrTopBar(stringResource(R.string.target_title), onBack = { nav.popBackStack() },
            actions = { RefreshAction(VisitTargetLoadIncrement(loads)) })
    }) { pad ->
        StateContent(state.value, onRetry = VisitTargetLoadIncrement(loads), modifier = Modifier.padding(pad)) { s ->
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Text(stringResource(R.string.target_month_value, s.year, s.month), style = MaterialTheme.typography.titleLarge)
                TargetLine(stringResource(R.string.target_internal_value, s.internal, s.internalTarget), s.internal, s.internalTarget)
                TargetLine(stringResource(R.string.target_external_value, s.external, s.externalTarget), s.external, s.externalTarget)
                Text(stringResource(R.string.target_unclassified_value, s.unclassified), Modifier.padding(top = 12.dp))
                VisitTargetDaysText(s)
            }
        }
    }
}

@Composable
private fun TargetLine(text: String, done: Int, target: Int) {
    Text(text, Modifier.padding(top = 12.dp))
    LinearProgressIndicator(
        progress = { if (target > 0) (done.toFloat() / target).coerceAtMost(1f) else 0f },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
    )
}
