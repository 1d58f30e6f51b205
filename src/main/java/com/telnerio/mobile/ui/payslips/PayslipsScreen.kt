package com.telnerio.mobile.ui.payslips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import com.telnerio.mobile.data.model.PayslipLine
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.InfoRow
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.home.LastPayslipCard
import com.telnerio.mobile.ui.main.MainTab
import com.telnerio.mobile.ui.main.OnRefreshRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * Loads one repository call into a ScreenState; a failed reload keeps the data already shown.
 * Give each use its own viewModel key: the class alone does not tell them apart.
 */
class LoadViewModel<T>(private val load: suspend () -> ApiResult<T>) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<T>())
    val state: StateFlow<ScreenState<T>> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            _state.value = when (val r = load()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }
}

/** The Payslips tab: my payslips, newest first as the server sends them. */
@Composable
fun PayslipsTab(refreshBus: Flow<MainTab>, onOpenPayslip: (runId: String, lineId: String) -> Unit) {
    val vm = viewModel(key = "payslips") { LoadViewModel { AppGraph.repository.payslips() } }
    OnRefreshRequest(refreshBus, MainTab.Payslips) { vm.refresh() }
    val state by vm.state.collectAsStateWithLifecycle()
    StateContent(state, onRetry = vm::refresh) { list ->
        if (list.isEmpty()) EmptyBox(stringResource(R.string.no_payslips))
        else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(list) { LastPayslipCard(it, onOpenPayslip) }
        }
    }
}

/** Route `payslips`: the same list with a back button, for users without the tab. */
@Composable
fun PayslipsScreen(nav: NavHostController) {
    Scaffold(topBar = { HrTopBar(stringResource(R.string.tab_payslips), onBack = { nav.popBackStack() }) }) { padding ->
        Column(Modifier.padding(padding)) {
            PayslipsTab(emptyFlow()) { runId, lineId -> nav.navigate(Routes.payslip(runId, lineId)) }
        }
    }
}

/** Route `payslip/{runId}/{lineId}`: one payslip with its lines. */
@Composable
fun PayslipScreen(nav: NavHostController) {
    val args = nav.currentBackStackEntry?.arguments
    val runId = args?.getString("runId").orEmpty()
    val lineId = args?.getString("lineId").orEmpty()
    val vm = viewModel(key = "payslip/$runId/$lineId") { LoadViewModel { AppGraph.repository.payslip(runId, lineId) } }
    val state by vm.state.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        HrTopBar(state.data?.displayName ?: stringResource(R.string.payslip_title), onBack = { nav.popBackStack() }) { RefreshAction(vm::refresh) }
    }) { padding ->
        StateContent(state, onRetry = vm::refresh, modifier = Modifier.padding(padding)) { p ->
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                Lines(stringResource(R.string.payslip_earnings), p.lines.filter { !it.deduction }, p.currency)
                Lines(stringResource(R.string.payslip_deductions), p.lines.filter { it.deduction }, p.currency)
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                InfoRow(stringResource(R.string.payslip_gross), money(p.gross, p.currency))
                InfoRow(stringResource(R.string.payslip_total_deductions), money(p.deductions, p.currency))
                Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    Text(stringResource(R.string.net_value, money(p.net, p.currency)), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}

@Composable
private fun Lines(title: String, lines: List<PayslipLine>, currency: String?) {
    if (lines.isEmpty()) return
    Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
    lines.forEach { InfoRow(it.name.orEmpty(), money(it.amount, currency)) }
}

private fun money(value: Double?, currency: String?) = listOfNotNull(Fmt.money(value), currency).joinToString(" ")
