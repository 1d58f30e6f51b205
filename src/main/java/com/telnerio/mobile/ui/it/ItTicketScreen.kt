/*
 * Shows one IT ticket and wires its actions to a view model created for the ticket id. The screen
 * holds the editable state: the reply text, the picked files, the stars, the comments and the
 * dialog flags. It hands all of these, together with the model, to a content builder that renders
 * the loaded ticket. Two dialogs sit above the scaffold. The reopen dialog needs a non-blank
 * reason. The cancel dialog closes itself before it asks the model to cancel.
 */
package com.telnerio.mobile.ui.it

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.tickets.MAX_TICKET_FILES

/**
 * Route `it_ticket/{id}`: one IT ticket with its actions (reply with files, rate, reopen with a
 * reason, cancel after a confirmation, close, approve or reject). The reply box empties only after
 * a reply went through.
 */
@Composable
fun ItTicketScreen(nav: NavHostController) {
    // The id is read from the back stack entry that owns this composition's view models, falling
    // back to the controller's current entry; a missing argument becomes an empty string.
    val id = ((LocalViewModelStoreOwner.current as? NavBackStackEntry) ?: nav.currentBackStackEntry)?.arguments?.getString("id").orEmpty()
    // viewModel() keeps one instance per store owner, so this factory runs only on first use and
    // later recompositions reuse the same model and id.
    val vm: ItTicketViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ItTicketViewModel(AppGraph.repository, id) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    // busy is kept as a State rather than unwrapped, so the pieces that read it pick up changes
    // themselves.
    val busy = vm.busy.collectAsStateWithLifecycle()
    // sent is a counter from the model; its changes drive the reply reset below.
    val sent by vm.sent.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    val context = LocalContext.current
    val reply = remember { ItTicketReplyState() }
    val ratingComment = remember { ItTicketRatingCommentState() }
    val approvalNote = remember { ItTicketApprovalNoteState() }
    val stars = remember { mutableIntStateOf(0) }
    val showReopen = remember { mutableStateOf(false) }
    val showCancel = remember { mutableStateOf(false) }
    val reason = remember { mutableStateOf("") }
    val files = remember { mutableStateListOf<Uri>() }
    // A new pick replaces the earlier selection, and anything past MAX_TICKET_FILES is dropped;
    // cancelling the picker passes an empty list, which clears the files.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> files.clear(); files.addAll(uris.take(MAX_TICKET_FILES)) }
    // The effect is keyed on the counter, so it runs each time it changes. The check above 0 skips
    // the first run, where nothing has been sent yet.
    LaunchedEffect(sent) { if (sent > 0) { reply.value = ""; files.clear() } }
    // Bundles the shared states, the model, the picker and the context into one callable, which
    // StateContent invokes with the loaded ticket.
    val content = ItTicketDetailContent(showReopen, reply, files, showCancel, approvalNote, vm, busy, ratingComment, stars, launcher, context)

    // The title is the ticket number once loaded, with a fixed title until then or when the number
    // is missing.
    Scaffold(
        topBar = { HrTopBar(state.data?.number ?: stringResource(R.string.it_ticket_title), onBack = { nav.popBackStack() }) { RefreshAction(vm::refresh) } },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(state, onRetry = vm::refresh, modifier = Modifier.padding(pad)) { t -> content(t) }
    }
    if (showReopen.value) {
        // The handlers are remembered, so the open dialog gets the same ones on every recomposition.
        val hide = remember(showReopen) { HideReopenAction(showReopen) }
        // The remember keys are the objects each handler captures, so a handler is rebuilt only
        // when those objects change.
        val confirm = remember(vm) { ReopenConfirmAction(vm, showReopen, reason) }
        val limit = remember(reason) { ReasonLimitAction(reason) }
        AlertDialog(
            onDismissRequest = hide,
            confirmButton = { TextButton(onClick = confirm, enabled = reason.value.isNotBlank()) { Text(stringResource(R.string.it_reopen_send)) } },
            dismissButton = { TextButton(onClick = hide) { Text(stringResource(R.string.btn_cancel)) } },
            title = { Text(stringResource(R.string.ticket_reopen)) },
            text = { OutlinedTextField(reason.value, limit, label = { Text(stringResource(R.string.ticket_reopen_reason_hint)) }, modifier = Modifier.fillMaxWidth()) },
        )
    }
    // Confirming hides the dialog first and then calls cancel, so the dialog is gone while the
    // request runs; dismissing only hides it.
    if (showCancel.value) {
        AlertDialog(
            onDismissRequest = { showCancel.value = false },
            confirmButton = { TextButton(onClick = { showCancel.value = false; vm.cancel() }) { Text(stringResource(R.string.it_cancel_yes)) } },
            dismissButton = { TextButton(onClick = { showCancel.value = false }) { Text(stringResource(R.string.back)) } },
            text = { Text(stringResource(R.string.it_cancel_confirm)) },
        )
    }
}
