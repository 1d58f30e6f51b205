/*
 * Builds the form for a new IT ticket and sends it. Every field lives in remembered Compose state,
 * the first values come from the route arguments, and the state holders are handed to the form
 * body, which uses submitTicket to pack them into one request body. The view model supplies the
 * form's metadata, suggestions, a submitting flag, messages, an open article and a done id. The
 * done id decides where navigation goes after the ticket is sent or after an article marks the
 * issue solved.
 */
package com.telnerio.mobile.ui.it

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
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
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.tickets.MAX_TICKET_FILES

/**
 * Route `it_new?type&asset&qr`: a new Incident or Request, prefilled with the type and, from an
 * asset lookup, the device and the QR flag. KB suggestions follow the subject and category; an
 * opened article can close the form as "solved". A created ticket opens in place of the form.
 */
@Composable
fun ItNewScreen(nav: NavHostController) {
    // Arguments are read from the back stack entry that owns this view model when there is one,
    // else from the controller's current entry; with neither, args is null and every default below
    // applies.
    val args = ((LocalViewModelStoreOwner.current as? NavBackStackEntry) ?: nav.currentBackStackEntry)?.arguments
    val vm: ItNewTicketViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ItNewTicketViewModel(AppGraph.repository) as T
    })
    val meta by vm.meta.collectAsStateWithLifecycle()
    // Suggestions and submitting are kept as State objects rather than read here, and they are
    // passed down to the form body as they are.
    val suggestions = vm.suggestions.collectAsStateWithLifecycle()
    val submitting = vm.submitting.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    val article by vm.article.collectAsStateWithLifecycle()
    // A missing or blank type argument starts the form as an Incident.
    val type = remember { mutableStateOf(args?.getString("type")?.ifBlank { null } ?: "Incident") }
    val categoryId = remember { mutableStateOf("") }
    val subject = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val asset = remember { mutableStateOf(args?.getString("asset").orEmpty()) }
    // Impact starts at 1 and urgency at 2, the same values the option handlers fall back to when a
    // code is missing or not a number.
    val impact = remember { mutableIntStateOf(1) }
    val urgency = remember { mutableIntStateOf(2) }
    val location = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val answers = remember { mutableStateMapOf<String, String>() }
    val files = remember { mutableStateListOf<Uri>() }
    // Only the exact string "true" sets the QR flag; any other value, or none, gives false.
    val qr = args?.getString("qr") == "true"
    val context = LocalContext.current
    // Each pick replaces the earlier list instead of adding to it, and only the first
    // MAX_TICKET_FILES URIs are kept, so any beyond the limit are dropped.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> files.clear(); files.addAll(uris.take(MAX_TICKET_FILES)) }
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)

    // Keyed on subject and category, this effect is cancelled and restarted whenever either one
    // changes, so the search always runs with the latest pair; a blank category is sent as null.
    LaunchedEffect(subject.value, categoryId.value) { vm.search(subject.value, categoryId.value.ifBlank { null }) }
    // Blank: the form is done with nothing to show (solved by an article); else open the new ticket.
    LaunchedEffect(done) {
        // A null done means nothing has finished yet, so the effect returns at once.
        val id = done ?: return@LaunchedEffect
        // Opening the ticket also pops the form through popUpTo inclusive, so going back from the
        // ticket skips the form.
        if (id.isBlank()) nav.popBackStack()
        else nav.navigate(Routes.itTicket(id)) { popUpTo(Routes.IT_NEW) { inclusive = true } }
    }

    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.it_new_title), onBack = { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(meta, onRetry = ItNewTicketLoadMeta(vm), modifier = Modifier.padding(pad)) { m ->
            ItNewTicketBody(m, type, categoryId, subject, description, asset, impact, urgency, location, phone, answers, files, suggestions, submitting, picker, vm, context, qr)
        }
    }
    // The solved button is drawn only when the article has an id; it closes the dialog first and
    // then calls solved with that id.
    article?.let { a ->
        AlertDialog(
            onDismissRequest = vm::closeArticle,
            confirmButton = { a.id?.let { id -> TextButton(onClick = { vm.closeArticle(); vm.solved(id) }) { Text(stringResource(R.string.it_solved)) } } },
            dismissButton = { TextButton(onClick = vm::closeArticle) { Text(stringResource(R.string.it_close)) } },
            title = { Text(a.title.orEmpty()) },
            text = { Column(Modifier.verticalScroll(rememberScrollState())) { Text(a.body.orEmpty()) } },
        )
    }
}

/** Sends the form: blank category and device go as null, the subject trimmed, answers as fields. */
internal fun submitTicket(
    vm: ItNewTicketViewModel,
    context: Context,
    answers: SnapshotStateMap<String, String>,
    qr: Boolean,
    files: SnapshotStateList<Uri>,
    type: MutableState<String>,
    categoryId: MutableState<String>,
    subject: MutableState<String>,
    description: MutableState<String>,
    impact: MutableIntState,
    urgency: MutableIntState,
    asset: MutableState<String>,
    location: MutableState<String>,
    phone: MutableState<String>,
) {
    // Location and phone are sent as they are even when empty, unlike category and device. The
    // answers map is copied with toMap, so later edits to the form do not change this body.
    val body = ItNewTicketBody(
        type = type.value,
        categoryId = categoryId.value.ifBlank { null },
        subject = subject.value.trim(),
        description = description.value,
        impact = impact.intValue,
        urgency = urgency.intValue,
        assetId = asset.value.ifBlank { null },
        location = location.value,
        contactPhone = phone.value,
        fields = answers.toMap(),
        qr = qr,
    )
    // The file list is copied the same way before the view model receives it together with the
    // context.
    vm.submit(context, body, files.toList())
}
