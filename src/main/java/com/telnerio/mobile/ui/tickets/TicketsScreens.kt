/*
 * Three Compose screens for help-desk tickets: a ticket list, a form that creates a ticket, and a
 * detail view with the conversation, rating, reply, reopen and withdraw actions. Each screen
 * builds its own view model through an inline ViewModelProvider.Factory fed from
 * AppGraph.repository. It collects the model's state flows in a lifecycle-aware way and sends user
 * actions back as plain method calls on the model. The screens leave only through callbacks: onNew
 * and onOpen from the list, and onCreated or onBack once the form's done value arrives.
 * ticketColor turns a raw status code into the chip colour used by both the list and the detail
 * header, and any code it does not know gets blue.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.TicketCategory
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.data.model.TicketFile
import com.telnerio.mobile.data.model.TicketItem
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusBlue
import com.telnerio.mobile.ui.theme.statusGray
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.theme.statusRed

/** Colour of a ticket status. */
fun ticketColor(status: String?): Color = when (status) {
    "Resolved" -> statusGreen
    "PendingApproval", "PendingEmployee" ->
        statusOrange
    "Rejected" -> statusRed
    "Closed" -> statusGray
    else -> statusBlue
}

/**
 * Lists the user's tickets. The refresh icon and the retry action both call model.refresh().
 * Tapping a card only reports that ticket's id through onOpen, and navigation is left to the
 * caller.
 */
@Composable
fun TicketsScreen(onBack: () -> Unit, onNew: () -> Unit, onOpen: (String) -> Unit) {
    // The factory ignores modelClass and always builds a TicketsViewModel, so the unchecked cast
    // holds only because viewModel asks for exactly that type. The factory runs only when the
    // owner has no instance yet, so the loaded list survives recomposition and rotation.
    val model: TicketsViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                TicketsViewModel(AppGraph.repository) as T
        },
    )
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so a
    // screen in the background does not keep reacting to updates.
    val state by model.state.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            HrTopBar(stringResource(R.string.tickets_title), onBack) { TicketsTopBarRefresh(model) }
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.ticket_new)) },
                icon = { Icon(Icons.Filled.Add, null) },
                onClick = onNew,
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // This hint sits outside StateContent, so it stays visible whether the list is
            // loading, failed or shown.
            Text(
                stringResource(R.string.tickets_menu),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // StateContent receives the retry hook, and its content lambda receives the ticket
            // list that feeds the LazyColumn.
            StateContent(state = state, onRetry = TicketsRefreshAction(model)) { list ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by ticket id, so each card keeps its item state when a reload
                    // reorders or inserts tickets. LazyColumn rejects duplicate keys, so ids must
                    // be unique within the list.
                    items(list, key = { it.id.orEmpty() }) { item ->
                        TicketCard(item) { onOpen(item.id.orEmpty()) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one ticket row: the subject and status chip on top, a meta line under them, then optional
 * badges for tickets that wait on the user or can be rated. The whole card is the click target.
 */
@Composable
private fun TicketCard(item: TicketItem, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the subject all the width the chip leaves free. A long subject
                // therefore wraps to two lines and then ends in an ellipsis instead of pushing the
                // chip off screen.
                Text(
                    item.subject.orEmpty(),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                // The chip text comes from the server's statusText, while its colour comes from
                // the raw status code. An unknown code still shows its own text, tinted blue.
                StatusChip(item.statusText.orEmpty(), ticketColor(item.status))
            }
            // listOfNotNull drops missing parts before joining, so a ticket with number "T-12" and
            // no category shows "T-12 · " plus the time, with no empty segment between the dots.
            Text(
                listOfNotNull(item.number, item.category, Fmt.timestamp(item.lastActivityAt)).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The two badges are independent. A ticket that both needs the user and can be rated
            // shows both lines, needs-you first.
            if (item.needsMe) {
                Text(
                    stringResource(R.string.ticket_needs_you),
                    style = MaterialTheme.typography.bodySmall,
                    color = statusOrange,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            if (item.canRate) {
                Text(
                    stringResource(R.string.ticket_rate_title),
                    style = MaterialTheme.typography.bodySmall,
                    color = statusGreen,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// ---------------- new ticket ----------------

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun NewTicketScreen(onBack: () -> Unit, onCreated: (String) -> Unit) {
    // Form for a new ticket. Choosing a category loads FAQ suggestions. While one FAQ article is
    // open, the rest of the form is hidden. Submit is enabled only when an urgency is chosen,
    // subject and body are not blank, and no submission is running. The category is not required.
    val model: NewTicketViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NewTicketViewModel(AppGraph.repository) as T
        },
    )
    // FAQ suggestions for the current category. An empty list hides the whole suggestion block.
    val faq by model.faq.collectAsStateWithLifecycle()
    // meta supplies the categories and urgency levels and drives StateContent, so the form appears
    // only once meta has data. Retry calls loadMeta.
    val meta by model.meta.collectAsStateWithLifecycle()
    // While submitting is true the submit button is disabled, so the same form cannot be sent
    // again until the model clears the flag.
    val submitting by model.submitting.collectAsStateWithLifecycle()
    // done stays null until creation finishes. Its string then decides where the screen navigates.
    val done by model.done.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions. MessageEffect receives it
    // together with the model's messages.
    val snack = remember { SnackbarHostState() }
    MessageEffect(model.messages, snack)
    // The Context is read once here and handed to model.create along with the picked file URIs.
    val context = androidx.compose.ui.platform.LocalContext.current

    // Empty result: just go back; otherwise open the created ticket
    LaunchedEffect(done) {
        // The effect is keyed on done, so it reruns only when done changes. A blank value returns
        // to the previous screen, and any other value is passed on as the new ticket's id.
        done?.let {
            if (it.isBlank()) onBack() else onCreated(it)
        }
    }

    // Form fields survive recreation (rotation/minimised)
    var category by rememberSaveable { mutableStateOf("") }
    // urgency holds a level id. The empty string means nothing is chosen yet and keeps submit
    // disabled.
    var urgency by rememberSaveable { mutableStateOf("") }
    var subject by rememberSaveable { mutableStateOf("") }
    var body by rememberSaveable { mutableStateOf("") }
    // openedFaq holds the id of the FAQ article being read, or empty when none is open. It
    // switches the list between suggestion mode and article mode.
    var openedFaq by rememberSaveable { mutableStateOf("") }
    // files uses plain remember, not rememberSaveable. Unlike the text fields, the picked URIs are
    // lost when the activity is recreated.
    val files = remember { androidx.compose.runtime.mutableStateListOf<android.net.Uri>() }
    // GetMultipleContents opens the system content picker. Each result replaces the whole
    // selection and keeps only the first five URIs, so picking 7 files keeps 5. A cancelled pick
    // yields an empty list, which clears the earlier selection.
    val picker = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents(),
    ) { uris -> files.clear(); files.addAll(uris.take(MAX_TICKET_FILES)) }

    // The snackbar host sits on the Scaffold, so messages show above the form and the loading
    // state alike.
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.ticket_new), onBack) },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(meta, onRetry = { model.loadMeta() }, modifier = Modifier.padding(pad)) { m ->
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The warning appears when any urgency level has notifyAdmins set, across all
                // categories and not just the chosen one.
                if (m.urgencyLevels.any { it.notifyAdmins }) {
                    item {
                        Text(
                            stringResource(R.string.ticket_urgent_warn),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Category: choosing one loads the FAQ
                item {
                    // Selecting a category stores its id and reloads the FAQ. An empty id would be
                    // sent to loadFaq as null. The chosen urgency is kept only while the new
                    // category still offers it.
                    CategoryPicker(
                        categories = m.categories,
                        selected = category,
                        onSelect = {
                            category = it
                            if (m.urgencyLevels.none { l -> l.id == urgency && (l.categoryId.isNullOrEmpty() || l.categoryId == it) }) urgency = ""
                            model.loadFaq(it.ifEmpty { null })
                        },
                    )
                }

                // FAQ "maybe this will help?"
                if (faq.isNotEmpty()) {
                    // Suggestion mode: a heading plus up to five tappable cards. Tapping a card
                    // stores its id in openedFaq.
                    if (openedFaq.isEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.ticket_faq_title),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                        // Only the first five suggestions are shown. Their keys carry a "faq_"
                        // prefix, which keeps them apart from any other keyed item in this
                        // LazyColumn.
                        items(faq.take(5), key = { "faq_" + it.id }) { f ->
                            Card(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { openedFaq = f.id.orEmpty() },
                            ) {
                                // Shows the title, then the category after a dot if there is one.
                                // For example, "Leave" with category "HR" gives "Leave · HR". A
                                // missing title leaves just " · HR".
                                Text(
                                    (f.title ?: "") +
                                        (if (f.category.isNullOrEmpty()) "" else " · ${f.category}"),
                                    modifier = Modifier.padding(12.dp),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    } else {
                        item {
                            // The open article is looked up again by id on every composition. If a
                            // reload removed it, f is null and the card shows an empty title and
                            // body but still offers the way back.
                            val f = faq.firstOrNull { it.id == openedFaq }
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(
                                        f?.title.orEmpty(),
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    Spacer(Modifier.height(6.dp))
                                    // The article body is cut at eight lines. Longer content is
                                    // truncated with no way to expand it here.
                                    Text(
                                        f?.content.orEmpty(),
                                        style = MaterialTheme.typography.bodySmall,
                                        maxLines = 8,
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    // Clearing openedFaq returns to suggestion mode and brings the
                                    // form back.
                                    OutlinedButton(onClick = { openedFaq = "" }) {
                                        Text(stringResource(R.string.ticket_create_anyway))
                                    }
                                }
                            }
                        }
                    }
                }

                // The whole form, including submit, exists only while no article is open. A ticket
                // can therefore be created only from suggestion mode or when there are no
                // suggestions.
                if (openedFaq.isEmpty()) {
                    item {
                        // Urgency: per the chosen category (or general), incl. confidential levels
                        val levels = m.urgencyLevels.filter {
                            // Levels with no categoryId apply to every category. Others appear
                            // only when their categoryId equals the selected id, so with no
                            // category chosen only the general levels are offered.
                            it.categoryId.isNullOrEmpty() || it.categoryId == category
                        }
                        SimpleChoice(
                            label = stringResource(R.string.ticket_urgency_hint),
                            options = levels.map {
                                // Each option pairs the level id with its display name, and
                                // confidential levels get a lock suffix, for example "High 🔒".
                                it.id to (it.name +
                                        if (it.confidential) " 🔒" else "")
                            },
                            selected = urgency,
                            onSelect = { urgency = it },
                        )
                    }
                    item {
                        OutlinedTextField(
                            value = subject, onValueChange = { subject = it },
                            singleLine = true, label = { Text(stringResource(R.string.ticket_subject)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    item {
                        OutlinedTextField(
                            value = body, onValueChange = { body = it },
                            minLines = 4, label = { Text(stringResource(R.string.ticket_body)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    item {
                        AttachRow(files.size) { picker.launch("*/*") }
                    }
                    item {
                        // create receives the current field values and a copy of files made by
                        // toList, so later picker changes do not alter what was passed.
                        Button(
                            onClick = { model.create(category, urgency, subject, body, files.toList(), context) },
                            enabled = !submitting && urgency.isNotEmpty() &&
                                subject.isNotBlank() && body.isNotBlank(),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text(stringResource(R.string.ticket_submit))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Attachment row: a paperclip button that opens the picker, beside either the number of picked
 * files or a hint string when none are picked.
 */
@Composable
internal fun AttachRow(count: Int, add: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = add) {
            Icon(Icons.Filled.AttachFile, null, Modifier.size(16.dp))
        }
        Spacer(Modifier.width(8.dp))
        Text(
            if (count > 0) "📎 $count" else stringResource(R.string.ticket_files_limit),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Read-only dropdown over categories. It shows the selected category's name and reports the tapped
 * category's id through onSelect.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
internal fun CategoryPicker(
    categories: List<TicketCategory>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // expanded is plain remember state, so the menu closes again after recreation.
    val expanded = remember { mutableStateOf(false) }
    // The label resolves the selected id to a name, with a lock prefix for confidential
    // categories. Selected "c2" naming a confidential "Payroll" shows "🔒 Payroll". An unmatched or
    // empty id shows an empty field.
    val label = categories.firstOrNull { it.id == selected }
        ?.let { (if (it.confidential) "🔒 " else "") + it.name.orEmpty() }
        ?: ""
    // The menu box toggles open when its anchor is tapped.
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        // readOnly with an empty onValueChange means the text only reflects the selection and
        // cannot be typed into. menuAnchor ties the menu's position and tap handling to this
        // field.
        OutlinedTextField(
            value = label,
            onValueChange = CategoryPickerIgnoreString,
            readOnly = true,
            label = { Text(stringResource(R.string.ticket_category)) },
            trailingIcon = { CategoryPickerTrailingIcon(expanded)() },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        // Items are grouped by groupText. Choosing one reports its id and closes the menu. A tap
        // outside dismisses the menu without a selection.
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = CategoryPickerCloseMenu(expanded)) {
            with(CategoryPickerMenuContent(categories, onSelect, expanded)) { invoke() }
        }
    }
}

/**
 * Generic read-only dropdown over id-to-title pairs. It shows the title of the selected id and
 * reports the chosen id through onSelect.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
internal fun SimpleChoice(
    label: String,
    options: List<Pair<String, String>>, // id → title
    selected: String,
    onSelect: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // Options [("u1","Low")] with selected "u1" show "Low". A selected id that is not among the
    // options, such as "" or one from a category no longer shown, displays an empty field.
    val shown = options.firstOrNull { it.first == selected }?.second ?: ""
    ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
        OutlinedTextField(
            value = shown,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each pair is split into id and title. Only the title is shown, and only the id is
            // reported.
            options.forEach { (id, title) ->
                DropdownMenuItem(
                    text = { Text(title) },
                    onClick = { onSelect(id); open = false },
                )
            }
        }
    }
}

// ---------------- ticket card ----------------

@Composable
fun TicketDetailScreen(id: String, onBack: () -> Unit) {
    // Detail view of one ticket. The factory bakes id into the model, and because it runs only
    // when the owner has no model yet, id is read at creation only.
    val model: TicketDetailViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                TicketDetailViewModel(AppGraph.repository, id) as T
        },
    )
    // state carries the TicketDetail. Its number also titles the top bar, which falls back to the
    // list title until data arrives.
    val state by model.state.collectAsStateWithLifecycle()
    // busy disables the rate and reply buttons while the model is working.
    val busy by model.busy.collectAsStateWithLifecycle()
    // sent is a count of replies sent. Each new positive value reruns the effect below, which
    // empties the reply field and attachments; seenSent, saved, keeps a recreated screen (rotation)
    // from emptying them again.
    val sent by model.sent.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(model.messages, snack)
    val context = androidx.compose.ui.platform.LocalContext.current

    // Fields survive recreation (rotation)
    var reply by rememberSaveable { mutableStateOf("") }
    // Reply attachments use plain remember and are lost on recreation, unlike the reply text.
    val files = remember { androidx.compose.runtime.mutableStateListOf<android.net.Uri>() }

    // After a successful send, clear the reply form
    var seenSent by rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(sent) { if (sent > 0 && sent != seenSent) { reply = ""; files.clear() }; seenSent = sent }
    // Uses the same picker rule as the new-ticket form: each pick replaces the selection, capped
    // at five URIs.
    val picker = androidx.activity.compose.rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.GetMultipleContents(),
    ) { uris -> files.clear(); files.addAll(uris.take(MAX_TICKET_FILES)) }
    // stars counts from 0, which means not chosen and keeps the rate button disabled. It is plain
    // remember state and resets on recreation, while ratingComment survives.
    var stars by remember { mutableIntStateOf(0) }
    var ratingComment by rememberSaveable { mutableStateOf("") }
    // The two flags control the reopen and withdraw dialogs, which are drawn after the Scaffold.
    var showReopen by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            HrTopBar(state.data?.number ?: stringResource(R.string.tickets_title), onBack) {
                IconButton(onClick = { model.reload() }) {
                    Icon(Icons.Filled.Refresh, null)
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        StateContent(state, onRetry = { model.reload() }, modifier = Modifier.padding(pad)) { d ->
            val lastMine = d.messages.lastOrNull()?.fromMe == true

            // lastMine is true only when the last message exists and is the user's own. An empty
            // conversation gives false.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The header always comes first, whatever the ticket's flags are.
                item { Header(d) }

                // Own rating already exists: show it
                d.rating?.takeIf { it > 0 }?.let { sv ->
                    item {
                        // This card appears only when the user's rating exists with a value above
                        // zero.
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(stringResource(R.string.ticket_rated),
                                    fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                                // The value is converted to an Int and clamped to 0..5, so a value
                                // of 7 still draws five stars.
                                Text("⭐".repeat(sv.toInt().coerceIn(0, 5)),
                                    style = MaterialTheme.typography.bodySmall)
                                // The rating comment is shown only when it is present and not
                                // empty.
                                d.ratingComment?.takeIf { it.isNotEmpty() }?.let { c ->
                                    Text(c, style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }

                // Stars: only when canRate
                if (d.can.rate) {
                    // The resolution text sits above the stars, and it is shown only when
                    // rating is allowed and a resolution exists.
                    d.resolution?.let { o ->
                        item {
                            Text(o,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    item {
                        // Five tappable stars. Tapping star i sets stars to i and fills stars
                        // 1..i, so tapping the third gives ★★★☆☆.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            (1..5).forEach { i ->
                                Text(
                                    text = if (i <= stars) "★" else "☆",
                                    color = statusOrange,
                                    fontSize = 28.sp,
                                    modifier = Modifier
                                        .clickable { stars = i }
                                        .padding(horizontal = 4.dp),
                                )
                            }
                        }
                    }
                    item {
                        OutlinedTextField(
                            value = ratingComment, onValueChange = { ratingComment = it },
                            minLines = 2, label = { Text(stringResource(R.string.ticket_comment_hint)) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    item {
                        // Sends the chosen star count with the free-text comment. The comment may
                        // be empty.
                        Button(
                            onClick = { model.rate(stars, ratingComment) },
                            enabled = !busy && stars > 0,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.ticket_rate)) }
                    }
                }

                // Conversation: bubbles on the right/left
                item {
                    Text(stringResource(R.string.ticket_conversation),
                        fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                }
                // Messages are keyed by id, and each becomes a Bubble aligned by whether it is the
                // user's own.
                items(d.messages, key = { it.id.orEmpty() }) { m -> Bubble(m.fromMe, m.author, m.at, m.body, m.files) }

                item { Spacer(Modifier.height(8.dp)) }

                // Reply: while not yet rated
                if (d.rating == null) {
                    // The reply box is shown only while rating is null. Any rating hides it, even
                    // one whose value is not above zero.
                    item {
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                OutlinedTextField(
                                    value = reply, onValueChange = { reply = it },
                                    minLines = 3,
                                    label = { Text(stringResource(R.string.ticket_reply)) },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    OutlinedButton(onClick = { picker.launch("*/*") }) {
                                        Icon(Icons.Filled.AttachFile, null, Modifier.size(16.dp))
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    // Shows the count of picked files, or the limit hint when none
                                    // are picked.
                                    Text(
                                        if (files.isNotEmpty()) "📎 ${files.size}"
                                        else stringResource(R.string.ticket_files_limit),
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Sending requires non-blank text, so attachments alone cannot be
                                // sent. The files go out as a copy made by toList.
                                Button(
                                    onClick = { model.reply(reply, files.toList(), context) },
                                    enabled = !busy && reply.isNotBlank(),
                                    modifier = Modifier.fillMaxWidth(),
                                ) { Text(stringResource(R.string.ticket_send)) }
                            }
                        }
                    }
                }

                // This button only raises the confirmation dialog. model.withdraw runs from the
                // dialog.
                if (d.can.withdraw) {
                    item {
                        OutlinedButton(
                            onClick = { showWithdraw = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.ticket_withdraw)) }
                    }
                }

                // The hint appears when the user wrote the last message.
                if (lastMine) {
                    item {
                        Text(stringResource(R.string.ticket_already_sent_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }

                // Reopening asks for a reason through a dialog before anything is sent.
                if (d.can.reopen) {
                    item {
                        OutlinedButton(
                            onClick = { showReopen = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(stringResource(R.string.ticket_reopen)) }
                    }
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold content, so they can show over any state of the screen.
    if (showReopen) {
        // The reason is reset every time the dialog opens
        var reason by remember { mutableStateOf("") }
        // Confirm is enabled only with a non-blank reason. It calls reopen and closes the dialog
        // at once, without waiting for the result.
        AlertDialog(
            onDismissRequest = { showReopen = false },
            confirmButton = {
                TextButton(
                    onClick = { model.reopen(reason); showReopen = false },
                    enabled = reason.isNotBlank(),
                ) {
                    Text(stringResource(R.string.ticket_reopen))
                }
            },
            dismissButton = {
                TextButton(onClick = { showReopen = false }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            },
            title = { Text(stringResource(R.string.ticket_reopen)) },
            text = {
                OutlinedTextField(
                    value = reason, onValueChange = { reason = it },
                    label = { Text(stringResource(R.string.ticket_reopen_reason_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }

    // Withdrawal asks for confirmation. Cancelling or dismissing only clears the flag.
    if (showWithdraw) {
        AlertDialog(
            onDismissRequest = { showWithdraw = false },
            confirmButton = {
                TextButton(onClick = { model.withdraw(); showWithdraw = false }) {
                    Text(stringResource(R.string.ticket_withdraw))
                }
            },
            dismissButton = {
                TextButton(onClick = { showWithdraw = false }) {
                    Text(stringResource(R.string.btn_cancel))
                }
            },
            title = { Text(stringResource(R.string.ticket_withdraw)) },
            text = { Text(stringResource(R.string.ticket_withdraw_confirm)) },
        )
    }
}

/**
 * Ticket summary card: subject and status chip, number and category, assignee, due date for open
 * tickets, and a needs-you notice.
 */
@Composable
internal fun Header(d: TicketDetail) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(d.subject.orEmpty(), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                StatusChip(d.statusText.orEmpty(), ticketColor(d.status))
            }
            // listOfNotNull drops a missing number or category, so no stray separator is shown.
            Text(
                listOfNotNull(d.number, d.category).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A present assignee fills a format string. A null assignee shows the not-assigned
            // text instead.
            Text(
                d.assignee?.let { stringResource(R.string.ticket_assignee_value, it) }
                    ?: stringResource(R.string.ticket_not_assigned),
                style = MaterialTheme.typography.bodySmall,
            )
            // The due date is shown only for unfinished tickets not waiting on the employee
            if (d.status !in listOf("Resolved", "Closed",
                    "Rejected", "PendingEmployee")) {
                // A status of "InProgress" shows the due line, while "Closed" hides it. A null
                // status is not in the list, so it also shows the line.
                Text(
                    stringResource(R.string.ticket_due_value, Fmt.timestamp(d.dueAt)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Only "PendingEmployee" shows this notice. Such tickets skip the due line above.
            if (d.status == "PendingEmployee") {
                Text(
                    stringResource(R.string.ticket_needs_you),
                    style = MaterialTheme.typography.bodyMedium,
                    color = statusOrange,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Message bubble. Own messages align to the start on a surface-variant background, and others
 * align to the end with a light primary tint. Width is capped at 320dp.
 */
@Composable
internal fun Bubble(mine: Boolean, author: String?, at: String?, body: String?, files: List<TicketFile>) {
    // The URI handler is read during composition because the click lambda cannot read composition
    // locals.
    val uh = androidx.compose.ui.platform.LocalUriHandler.current
    Box(modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (mine) Alignment.CenterStart else Alignment.CenterEnd) {
        Column(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .background(
                    if (mine) MaterialTheme.colorScheme.surfaceVariant
                    else MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                    RoundedCornerShape(16.dp),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // Shows author and time, dropping whichever is null.
            Text(
                listOfNotNull(author, Fmt.timestamp(at)).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A null or blank body is skipped, so an attachment-only message shows just its header
            // and file rows.
            if (!body.isNullOrBlank()) {
                Text(body, style = MaterialTheme.typography.bodyMedium)
            }
            // Each file row is clickable. A file without a url does nothing when tapped.
            files.forEach { f ->
                // Errors opening an attachment link are ignored
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable { f.url?.let { runCatching { uh.openUri(it) } } },
                ) {
                    Icon(
                        Icons.Filled.AttachFile, null, Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Spacer(Modifier.width(4.dp))
                    // File names stay on one line and end with an ellipsis when too long.
                    Text(
                        f.name.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
