/*
 * Draws the IT home screen and routes the user from it. Two buttons open the new-ticket form as
 * Incident or Request, the asset code field asks the view model to look that code up, and the list
 * shows tickets awaiting approval and then the user's own tickets. Three flows from the view model
 * drive the screen: the ticket list state, the approvals list and the looked-up asset. While that
 * asset is non-null it opens a dialog whose actions clear it before they navigate. ItTicketCard
 * draws each ticket row in both lists.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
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
import com.telnerio.mobile.data.model.ItTicketItem
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.tickets.ticketColor

/**
 * Route `it`: the IT workspace. New incident/request, asset lookup by its typed code (the result
 * opens in a dialog with "report a problem"), tickets waiting for my approval, then my queue.
 */
@Composable
fun ItScreen(nav: NavHostController) {
    // The factory builds the view model from the app's shared repository, and viewModel() calls it
    // only when this owner has no instance stored yet.
    val vm: ItHomeViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ItHomeViewModel(AppGraph.repository) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val approvals by vm.approvals.collectAsStateWithLifecycle()
    val scan by vm.scan.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    // rememberSaveable keeps the typed code across configuration changes, unlike the plain
    // remember used for the snackbar state.
    var code by rememberSaveable { mutableStateOf("") }
    // Tickets without an id are ignored, so tapping such a card or an open-ticket line does not
    // navigate.
    val open: (String?) -> Unit = { id -> id?.let { nav.navigate(Routes.itTicket(it)) } }
    Scaffold(
        topBar = {
            HrTopBar(stringResource(R.string.it_title), onBack = { nav.popBackStack() }) {
                // The book icon leads to the knowledge base search, and the refresh action reloads
                // through the same call as retry.
                IconButton(onClick = { nav.navigate(Routes.IT_KB) }) { Icon(Icons.AutoMirrored.Filled.MenuBook, stringResource(R.string.it_kb_title)) }
                RefreshAction(vm::refresh)
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        Column(Modifier.padding(pad).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The type string goes into the route, and the new-ticket screen reads it back as
                // its type argument.
                Button(onClick = { nav.navigate(Routes.itNew("Incident")) }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.it_new_incident)) }
                OutlinedButton(onClick = { nav.navigate(Routes.itNew("Request")) }, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.it_new_request)) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(code, { code = it }, label = { Text(stringResource(R.string.it_asset_code)) }, singleLine = true, modifier = Modifier.weight(1f))
                // The code is trimmed before the lookup; a field holding only spaces counts as
                // blank, so the button stays disabled.
                TextButton(onClick = { vm.scanned(code.trim()) }, enabled = code.isNotBlank()) { Text(stringResource(R.string.it_lookup)) }
            }
            // The approvals section sits inside this content block, so it appears only when
            // StateContent draws content for the list state.
            StateContent(state, onRetry = vm::refresh) { list ->
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no approvals, neither their header nor any items are added, and the
                    // list starts straight at the user's own tickets.
                    if (approvals.isNotEmpty()) {
                        item { Text(stringResource(R.string.it_approvals), style = MaterialTheme.typography.titleSmall, color = statusOrange) }
                        items(approvals) { ItTicketCard(it) { open(it.id) } }
                    }
                    item { Text(stringResource(R.string.it_my_tickets), style = MaterialTheme.typography.titleSmall) }
                    // An empty list still shows its header, with the empty box below it in place
                    // of cards.
                    if (list.isEmpty()) item { EmptyBox(stringResource(R.string.it_no_tickets)) }
                    items(list) { ItTicketCard(it) { open(it.id) } }
                }
            }
        }
    }
    // Every action in the dialog clears the scan first, so the dialog closes before any
    // navigation. Report is offered only when canReport is set, and it opens the form as an
    // Incident with this asset's id and the QR flag set.
    scan?.let { s ->
        AlertDialog(
            onDismissRequest = vm::clearScan,
            title = { Text(listOfNotNull(s.tag, s.name).joinToString(" — ")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // listOfNotNull leaves out missing parts along with their separators, so an
                    // asset with only a kind shows just the kind; the title line above works the
                    // same way.
                    Text(listOfNotNull(s.kind, s.status).joinToString(" · "))
                    // The holder line is drawn only when a holder is known, and its name is put
                    // into the string resource.
                    s.holder?.let { Text(stringResource(R.string.it_holder, it)) }
                    // The open-tickets heading appears only when there is at least one open
                    // ticket, so an empty list adds nothing.
                    if (s.openTickets.isNotEmpty()) Text(stringResource(R.string.it_open_tickets), fontWeight = FontWeight.SemiBold)
                    s.openTickets.forEach { t ->
                        Text(listOfNotNull(t.number, t.subject).joinToString(" "), color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { vm.clearScan(); open(t.id) })
                    }
                }
            },
            confirmButton = {
                if (s.canReport) TextButton(onClick = { vm.clearScan(); nav.navigate(Routes.itNew("Incident", s.id, qr = true)) }) { Text(stringResource(R.string.it_report)) }
            },
            dismissButton = { TextButton(onClick = vm::clearScan) { Text(stringResource(R.string.it_close)) } },
        )
    }
}

/** One ticket of a list: subject and status, number · category · opened, assignee and device, badges. */
@Composable
private fun ItTicketCard(t: ItTicketItem, onClick: () -> Unit) {
    // The whole card is the click target, and the caller decides what a tap does.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t.subject.orEmpty(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The chip's colour comes from the raw status, while its label shows the readable
                // status text.
                StatusChip(t.statusText.orEmpty(), ticketColor(t.status))
            }
            val small = MaterialTheme.typography.bodySmall
            // Null parts drop out with their separators, so a ticket with a number, no category
            // and an open time shows two parts joined by one dot.
            Text(listOfNotNull(t.number, t.category, Fmt.timestamp(t.openedAt)).joinToString(" · "), style = small, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // When both assignee and asset tag are null, this line is skipped entirely instead of
            // drawing an empty text.
            listOfNotNull(t.assignee, t.assetTag).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), style = small) }
            // The two badges are independent, so a ticket may show both, one or neither.
            if (t.needsMe) Text(stringResource(R.string.ticket_needs_you), style = small, color = statusOrange, fontWeight = FontWeight.SemiBold)
            if (t.canRate) Text(stringResource(R.string.ticket_rate_title), style = small, color = MaterialTheme.colorScheme.primary)
        }
    }
}
