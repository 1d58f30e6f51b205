/*
 * Lays out one ticket's detail from a TicketDetail and the caller's hoisted state: the
 * conversation first, then action areas gated by the ticket's can flags for rating, reopening,
 * replying and withdrawing. It holds no state of its own; every text field and dialog flag is a
 * state passed in, so typing and clicks write straight back to the caller. Reopen and withdraw
 * buttons only raise flags so the caller can confirm, while rate and reply call the view model
 * directly. The busy state blocks the rate, card reopen and send buttons while a request runs.
 */
package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.ui.components.Fmt

/**
 * Scrollable body of the detail: header, conversation bubbles,
 * system `Event` messages as grey centred rows.
 */
@Composable
internal fun TicketDetailColumn(
    t: TicketDetail,
    showReopen: MutableState<Boolean>,
    reply: MutableState<String>,
    files: SnapshotStateList<Uri>,
    showWithdraw: MutableState<Boolean>,
    ratingComment: MutableState<String>,
    stars: MutableIntState,
    vm: TicketDetailViewModel,
    busy: State<Boolean>,
    picker: ManagedActivityResultLauncher<String, List<Uri>>,
    context: Context
) {
    // Scroll is applied before padding, so the 16dp inset sits inside the scrolling content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Header(t)
        // Conversation as bubbles: first the requester's initial description,
        // then the messages; the author is shown only for other people's messages.
        Bubble(true, null, t.createdAt, t.description, t.files)
        // Messages render in list order; only kind "Event" becomes a system row, and every other
        // kind, including unknown ones, becomes a bubble.
        t.messages.forEach { m ->
            if (m.kind == "Event") {
                // System message → grey centred row with timestamp.
                Text(
                    "${m.body.orEmpty()} · ${Fmt.timestamp(m.at)}",
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            } else {
                Bubble(m.fromMe, if (m.fromMe) null else m.author, m.at, m.body, m.files)
            }
        }
        // When rating is allowed, reopen moves into the rating card beside the rate button;
        // otherwise it stands alone, and that standalone button stays enabled even while busy.
        if (t.can.rate) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.ticket_rate_title), style = MaterialTheme.typography.titleSmall)
                    // Tapping a star writes its number straight into stars, which the rate button
                    // below then reads.
                    RatingBar(stars.intValue) { stars.intValue = it }
                    OutlinedTextField(
                        ratingComment.value, { ratingComment.value = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.ticket_comment_hint)) }, singleLine = false,
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rate stays disabled until at least one star is chosen; the star count
                        // passes through effectiveRating before sending, and the comment goes as
                        // typed, possibly empty.
                        Button({ vm.rate(effectiveRating(stars.intValue), ratingComment.value) }, Modifier.weight(1f), enabled = !busy.value && stars.intValue >= 1) { Text(stringResource(R.string.ticket_rate)) }
                        if (t.can.reopen) {
                            OutlinedButton({ showReopen.value = true }, Modifier.weight(1f), enabled = !busy.value) { Text(stringResource(R.string.ticket_reopen)) }
                        }
                    }
                }
            }
        } else if (t.can.reopen) {
            OutlinedButton({ showReopen.value = true }) { Text(stringResource(R.string.ticket_reopen)) }
        }
        if (t.can.reply) {
            OutlinedTextField(reply.value, { reply.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.ticket_reply)) }, minLines = 3)
            AttachRow(files.size) { picker.launch("*/*") }
            // toList() copies the picked files; the screen clears them (and the text) only once
            // the reply succeeded. Sending needs text or at least one attachment.
            Button({ vm.reply(reply.value, files.toList(), context) }, Modifier.fillMaxWidth().height(48.dp), enabled = !busy.value && (reply.value.isNotBlank() || files.isNotEmpty())) {
                // While busy the send button shows a spinner instead of its label, and the same
                // flag keeps it disabled.
                if (busy.value) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.height(18.dp)) else Text(stringResource(R.string.ticket_send))
            }
        }
        if (t.can.withdraw) {
            // Withdraw only raises showWithdraw, shown in the error colour, and is not disabled
            // while busy.
            TextButton(ShowWithdrawAction(showWithdraw), Modifier.fillMaxWidth()) { Text(stringResource(R.string.ticket_withdraw), color = MaterialTheme.colorScheme.error) }
        }
    }
}
