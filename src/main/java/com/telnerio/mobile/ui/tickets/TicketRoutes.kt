package com.telnerio.mobile.ui.tickets

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.RefreshAction
import com.telnerio.mobile.ui.components.StateContent

/** Route `tickets`: the ticket list. */
@Composable
fun TicketsScreen(nav: NavHostController) {
    TicketsScreen(
        onBack = { nav.popBackStack() },
        onNew = { nav.navigate(Routes.TICKET_NEW) },
        onOpen = { nav.navigate(Routes.ticket(it)) },
    )
}

/** The picker keeps the first five files of each pick; a new pick replaces the selection. */
@Composable
private fun rememberFilePicker(files: MutableList<Uri>) =
    rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        files.clear(); files.addAll(uris.take(MAX_TICKET_FILES))
    }

private inline fun <reified VM : ViewModel> factory(crossinline make: () -> VM) = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = make() as T
}

/** Route `ticket_new`: the category form with FAQ suggestions; opens the created ticket. */
@Composable
fun TicketNewScreen(nav: NavHostController) {
    val vm: NewTicketViewModel = viewModel(factory = factory { NewTicketViewModel(AppGraph.repository) })
    val meta by vm.meta.collectAsStateWithLifecycle()
    val faqs = vm.faq.collectAsStateWithLifecycle()
    val submitting = vm.submitting.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    val context = LocalContext.current
    val priority = rememberSaveable { NewTicketPriorityDefault() }
    val description = rememberSaveable { NewTicketDescriptionDefault() }
    val categoryId = rememberSaveable { NewTicketCategoryIdDefault() }
    val subject = rememberSaveable { NewTicketSubjectDefault() }
    val openedFaq = rememberSaveable { NewTicketOpenedFaqDefault() }
    val files = remember { mutableStateListOf<Uri>() }
    val launcher = rememberFilePicker(files)
    // Blank: leave the form (an FAQ solved it); otherwise open the new ticket in its place.
    LaunchedEffect(done) {
        done?.let { id ->
            if (id.isBlank()) nav.popBackStack()
            else nav.navigate(Routes.ticket(id)) { popUpTo(Routes.TICKET_NEW) { inclusive = true } }
        }
    }
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.ticket_new), { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(meta, onRetry = NewTicketLoadMeta(vm), modifier = Modifier.padding(pad)) {
            NewTicketFormContent(priority, description, files, categoryId, vm, subject, faqs, openedFaq, launcher, submitting, context)(it)
        }
    }
}

/** Route `ticket/{id}`: one ticket with its conversation, rating, reply, reopen and withdraw. */
@Composable
fun TicketScreen(nav: NavHostController) {
    val id = remember { nav.currentBackStackEntry?.arguments?.getString("id").orEmpty() }
    val vm: TicketDetailViewModel = viewModel(factory = factory { TicketDetailViewModel(AppGraph.repository, id) })
    val state by vm.state.collectAsStateWithLifecycle()
    val busy = vm.busy.collectAsStateWithLifecycle()
    val sent by vm.sent.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    val context = LocalContext.current
    val reply = rememberSaveable { TicketDetailReplyInit() }
    val ratingComment = rememberSaveable { TicketDetailRatingCommentInit() }
    val stars = remember { mutableIntStateOf(0) }
    val files = remember { mutableStateListOf<Uri>() }
    val picker = rememberFilePicker(files)
    val showReopen = remember { mutableStateOf(false) }
    val showWithdraw = remember { mutableStateOf(false) }
    // The reply box and its files are cleared only after a reply succeeded, once per reply: the
    // count last seen is saved, so a recreated screen (rotation) keeps what was typed since.
    val seenSent = rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(sent) { if (sent > 0 && sent != seenSent.intValue) { reply.value = ""; files.clear() }; seenSent.intValue = sent }
    Scaffold(
        topBar = {
            HrTopBar(state.data?.number ?: stringResource(R.string.tickets_title), { nav.popBackStack() }) {
                RefreshAction(vm::reload)
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(state, onRetry = vm::reload, modifier = Modifier.padding(pad)) { t ->
            TicketDetailColumn(t, showReopen, reply, files, showWithdraw, ratingComment, stars, vm, busy, picker, context)
        }
    }
    if (showReopen.value) {
        val reason = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = HideReopenAction(showReopen),
            confirmButton = {
                TextButton(ReopenTicketAction(vm, showReopen, reason), enabled = reason.value.isNotBlank()) {
                    Text(stringResource(R.string.ticket_reopen))
                }
            },
            dismissButton = { TextButton(HideReopenAction(showReopen)) { Text(stringResource(R.string.btn_cancel)) } },
            title = { Text(stringResource(R.string.ticket_reopen)) },
            text = {
                OutlinedTextField(reason.value, ReasonLimiter(reason),
                    label = { Text(stringResource(R.string.ticket_reopen_reason_hint)) })
            },
        )
    }
    if (showWithdraw.value) {
        AlertDialog(
            onDismissRequest = { showWithdraw.value = false },
            confirmButton = {
                TextButton({ vm.withdraw(); showWithdraw.value = false }) { Text(stringResource(R.string.ticket_withdraw)) }
            },
            dismissButton = { TextButton({ showWithdraw.value = false }) { Text(stringResource(R.string.btn_cancel)) } },
            title = { Text(stringResource(R.string.ticket_withdraw)) },
            text = { Text(stringResource(R.string.ticket_withdraw_confirm)) },
        )
    }
}
