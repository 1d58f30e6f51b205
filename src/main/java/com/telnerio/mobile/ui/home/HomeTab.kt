/*
 * Renders the app's home tab. HomeTab gets a HomeViewModel built on AppGraph.repository, collects
 * its state and passes it to StateContent, whose content lambda hands the loaded HomeData to
 * HomeContent. HomeContent stacks cards for the greeting, today's attendance, optional feature
 * buttons, leave balances, the last payslip and pending team requests, each gated on fields of Me
 * or HomeData. No navigation happens here: every tap goes to a callback from the caller. Refresh
 * requests come in through refreshBus, and counts of unread notifications and pending team
 * requests go back out through onCounts.
 */
package com.telnerio.mobile.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Laptop
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.PayslipSummary
import com.telnerio.mobile.data.model.TodayAttendance
import com.telnerio.mobile.ui.components.AttendanceStatusChip
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.MirroredIcon
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.main.MainTab
import com.telnerio.mobile.ui.main.OnRefreshRequest
import com.telnerio.mobile.ui.theme.brandNavy
import com.telnerio.mobile.ui.theme.brandPrimary
import com.telnerio.mobile.ui.theme.brandSecondary
import kotlinx.coroutines.flow.Flow

@Composable
fun HomeTab(me: Me?, refreshBus: Flow<MainTab>, onOpenPunch: () -> Unit, onOpenPayslip: (String, String) -> Unit,
            onOpenTeam: () -> Unit, onOpenLeaves: () -> Unit, onCounts: (Int, Int) -> Unit, onOpenVisits: () -> Unit = {},
            onOpenEsm: () -> Unit = {}, onOpenIt: () -> Unit = {}) {
    // viewModel() returns the instance already kept by the current ViewModelStoreOwner and calls
    // this factory only when there is none, so the repository is bound once rather than on every
    // recomposition. The unchecked cast holds because the declared type of vm asks for
    // HomeViewModel.
    val vm: HomeViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = HomeViewModel(AppGraph.repository) as T
    })
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so a
    // backgrounded tab does not consume state updates.
    val state by vm.state.collectAsStateWithLifecycle()
    // Ties this refresh lambda to MainTab.Home on the shared bus; the retry path below calls the
    // same vm.refresh.
    OnRefreshRequest(refreshBus, MainTab.Home) { vm.refresh() }
    // Keyed on Unit, this runs once each time HomeTab enters the composition, not on
    // recomposition; leaving the tab and coming back runs it again.
    LaunchedEffect(Unit) { vm.onEnter() }
    // Keyed on state.data, so onCounts fires whenever a new data value arrives; while data is null
    // nothing is sent and the caller keeps its previous counts.
    LaunchedEffect(state.data) { state.data?.let { onCounts(it.unreadNotifications, it.pendingTeamRequests) } }
    StateContent(state, onRetry = vm::refresh) { data -> HomeContent(me, data, onOpenPunch, onOpenPayslip, onOpenTeam, onOpenLeaves, onOpenVisits, onOpenEsm, onOpenIt) }
}

@Composable
private fun HomeContent(me: Me?, data: HomeData, onOpenPunch: () -> Unit, onOpenPayslip: (String, String) -> Unit,
                        onOpenTeam: () -> Unit, onOpenLeaves: () -> Unit, onOpenVisits: () -> Unit, onOpenEsm: () -> Unit, onOpenIt: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { GreetingCard(me) }
        // With no Me loaded, canPunch is false and the punch button stays hidden.
        item { TodayCard(data.today, me != null && me.canPunch, onOpenPunch) }
        // The visits, IT and session planner buttons each need a non-null Me and its own flag, and
        // they appear in this fixed order.
        if (me != null && me.fieldVisits) item { Button(onOpenVisits, Modifier.fillMaxWidth()) { Icon(Icons.Filled.LocationOn, null); Spacer(Modifier.size(8.dp)); Text(stringResource(R.string.my_visits), fontWeight = FontWeight.Bold) } }
        if (me != null && me.it) item { Button(onOpenIt, Modifier.fillMaxWidth()) { Icon(Icons.Filled.Laptop, null); Spacer(Modifier.size(8.dp)); Text(stringResource(R.string.it_inventory), fontWeight = FontWeight.Bold) } }
        if (me != null && me.esm) item { Button(onOpenEsm, Modifier.fillMaxWidth()) { Icon(Icons.Filled.EventBusy, null); Spacer(Modifier.size(8.dp)); Text(stringResource(R.string.session_planner), fontWeight = FontWeight.Bold) } }
        item { Text(stringResource(R.string.leave_balances), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
        // The balances item is built from the full HomeData together with onOpenLeaves.
        item { with(BalancesItem(data, onOpenLeaves)) { invoke() } }
        // The heading and the card are added together only when lastPayslip is non-null, so no
        // empty heading is shown.
        data.lastPayslip?.let { last ->
            item { Text(stringResource(R.string.last_payslip), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
            item { LastPayslipCard(last, onOpenPayslip) }
        }
        // Managers see this card even when the pending count is 0.
        if (me != null && me.isManager)
            item { PendingTeamCard(count = data.pendingTeamRequests, onClick = onOpenTeam) }
    }
}

@Composable
internal fun GreetingCard(me: Me?) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = brandPrimary, contentColor = Color.White)) {
        Column(Modifier.padding(16.dp)) {
            // When me is null the greeting is formatted with an empty name.
            Text(stringResource(R.string.greeting, me?.fullName ?: ""), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // Nulls are dropped and then blank values are filtered out. For example, jobTitle
            // "Engineer", departmentName "" and branchName null give "Engineer". When nothing
            // remains the string is empty, and the spacer and the second line are skipped.
            val line2 = listOfNotNull(me?.jobTitle, me?.departmentName, me?.branchName).filter { it.isNotBlank() }.joinToString(" • ")
            if (line2.isNotEmpty()) { Spacer(Modifier.height(4.dp)); Text(line2, style = MaterialTheme.typography.bodyMedium) }
            // The company line is shown only when the name is non-blank.
            me?.companyName?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

@Composable
internal fun TodayCard(att: TodayAttendance?, canPunch: Boolean, onOpenPunch: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.today_attendance), Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The status chip is shown only when there is an attendance record for today.
                if (att != null) AttendanceStatusChip(att.status, att.statusText)
            }
            Spacer(Modifier.height(12.dp))
            if (att == null) {
                Text(stringResource(R.string.no_attendance_today), color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Both boxes have weight 1f, so they split the row width equally.
                    TimeBox(stringResource(R.string.check_in), Fmt.time(att.checkIn), Modifier.weight(1f))
                    TimeBox(stringResource(R.string.check_out), Fmt.time(att.checkOut), Modifier.weight(1f))
                }
                // Only a positive late count is shown in error colour; zero hides the line.
                if (att.lateMinutes > 0) {
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.late_minutes_value, att.lateMinutes), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // canPunch does not depend on att, so the punch button can appear even when today has
            // no attendance record.
            if (canPunch) {
                Spacer(Modifier.height(16.dp))
                Button(onOpenPunch, Modifier.fillMaxWidth().height(56.dp)) { Text(stringResource(R.string.punch_now), fontWeight = FontWeight.Bold) }
            }
        }
    }
}

@Composable
fun TimeBox(label: String, value: String, modifier: Modifier = Modifier) {
    // Stacks a small muted label over a large bold value, centred in whatever width the caller's
    // modifier gives.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }
}

@Composable
internal fun BalancesRow(balances: List<LeaveBalance>, onClick: () -> Unit) {
    // Every card gets the same onClick, so tapping any balance opens the same destination; the row
    // scrolls sideways when the cards overflow.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(balances) { BalanceCard(it, onClick) } }
}

@Composable
fun BalanceCard(balance: LeaveBalance, onClick: (() -> Unit)? = null) {
    // The content is kept in one lambda so that both Card variants below render the same layout.
    val body: @Composable () -> Unit = {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            // A missing leave type name shows as empty text, and long names are cut to one line to
            // fit the fixed 170dp card.
            Text(balance.leaveTypeName ?: "", style = MaterialTheme.typography.labelLarge, maxLines = 1)
            Row(verticalAlignment = Alignment.Bottom) {
                // Remaining is the headline figure. For remaining 12 and entitled 21, "12" is
                // drawn large and 21 goes into the smaller of_entitled text beside it.
                Text(Fmt.number(balance.remaining), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium, color = brandPrimary)
                Spacer(Modifier.width(4.dp))
                // The 6dp bottom padding lifts the small text on a Bottom-aligned row so that it
                // sits nearer the large number's baseline.
                Text(stringResource(R.string.of_entitled, Fmt.number(balance.entitled)), Modifier.padding(bottom = 6.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(stringResource(R.string.used_pending_value, Fmt.number(balance.used), Fmt.number(balance.pending)), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // The clickable Card overload is used only when a handler is given; otherwise the card is a
    // plain, non-interactive Card.
    if (onClick != null) Card(onClick = onClick, modifier = Modifier.width(170.dp)) { body() }
    else Card(modifier = Modifier.width(170.dp)) { body() }
}

@Composable
internal fun LastPayslipCard(summary: PayslipSummary, onOpenPayslip: (String, String) -> Unit) {
    Card(
        onClick = { val rid = summary.runId; val lid = summary.lineId; if (rid != null && lid != null) onOpenPayslip(rid, lid) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.ReceiptLong, null, Modifier.size(36.dp), tint = brandSecondary)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(summary.displayName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The net amount is formatted by Fmt.money and then placed in the net_value
                // string.
                Text(stringResource(R.string.net_value, Fmt.money(summary.net)), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            MirroredIcon(Icons.Filled.ChevronRight, null)
        }
    }
}

@Composable
internal fun PendingTeamCard(count: Int, onClick: () -> Unit) {
    // The navy container with white content sets this card apart from the surface-coloured cards
    // above it.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = brandNavy, contentColor = Color.White)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Groups, null, Modifier.size(32.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.team_pending_requests), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // The count is passed as-is into the pending_count_value string, including 0.
                Text(stringResource(R.string.pending_count_value, count), style = MaterialTheme.typography.bodyMedium)
            }
            MirroredIcon(Icons.Filled.ChevronRight, null, tint = Color.White)
        }
    }
}
