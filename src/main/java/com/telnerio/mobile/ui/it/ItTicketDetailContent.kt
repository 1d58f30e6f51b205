/*
 * Renders the full detail view of one IT ticket. The class holds state handles created by its
 * caller, plus the view model and file-picker launcher, and draws the ticket top to bottom in a
 * scrolling column: header, fields, approval, conversation, outcome, then the actions. Each action
 * section appears only when the matching flag in `t.can` is set. Buttons read `busy` so they stay
 * disabled while the model works, and user input flows back through the shared states into the
 * view model calls.
 */
package com.telnerio.mobile.ui.it

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.theme.statusRed

/**
 * Every field is a handle owned by the caller, so this class only reads and writes them and keeps
 * no state of its own across recompositions.
 */
internal class ItTicketDetailContent(
    private val showReopen: MutableState<Boolean>,
    private val reply: MutableState<String>,
    private val files: SnapshotStateList<Uri>,
    private val showCancel: MutableState<Boolean>,
    private val approvalNote: MutableState<String>,
    private val model: ItTicketViewModel,
    private val busy: State<Boolean>,
    private val ratingComment: MutableState<String>,
    private val stars: MutableIntState,
    private val launcher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val context: Context
) {
    @Composable
    operator fun invoke(t: ItTicketDetail) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Header(t)
            // The fields card is skipped entirely when the ticket has no fields, so no empty card
            // is drawn.
            if (t.fields.isNotEmpty()) Card(Modifier.fillMaxWidth()) { ItTicketFieldsContent(t) }

            t.approval?.let { ap ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = statusOrange.copy(alpha = 0.07f))) {
                    // The content object is built and then invoked with the card's column scope as
                    // receiver, so it lays out inside the card.
                    ApprovalCardContent(t, ap, approvalNote, model, busy)(this)
                }
            }

            // The opening description is drawn as a bubble not from IT, and is the only bubble
            // that carries the ticket's attachments.
            Bubble(false, t.requester, t.openedAt, t.description, t.files)
            // A message of kind "Event" becomes a centred caption, with a null body giving just "
            // · " plus the time. Every other message becomes a bubble with no attachments.
            t.messages.forEach { m ->
                if (m.kind == "Event") Text("${m.body ?: ""} · ${Fmt.timestamp(m.at)}", Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                else Bubble(m.fromIt, m.author, m.at, m.body, emptyList())
            }

            // A resolution is shown only while the status is "Resolved" or "Closed". On any other
            // status it is hidden even when present.
            t.resolution?.takeIf { t.status == "Resolved" || t.status == "Closed" }?.let { res ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = statusGreen.copy(alpha = 0.08f))) { ItTicketResolutionContent(res) }
            }

            // A cancel reason is shown only while the status is "Cancelled".
            t.cancelReason?.takeIf { t.status == "Cancelled" }?.let { Text(it, color = statusRed) }

            // Rating takes priority: because of the else, the reopen button appears only when
            // rating is not offered.
            if (t.can.rate) {
                Card(Modifier.fillMaxWidth()) { ItTicketRatingContent(ratingComment, stars, t, showReopen, model, busy) }
            } else if (t.can.reopen) {
                // The action is remembered and keyed on the state, so the same instance is reused
                // across recompositions.
                OutlinedButton(onClick = remember(showReopen) { ShowReopenAction(showReopen) }) { Text("Reopen") }
            }

            if (t.can.reply) {
                OutlinedTextField(value = reply.value, onValueChange = remember(reply) { ItTicketReplyChanged(reply) }, modifier = Modifier.fillMaxWidth(), label = { Text("Reply") }, minLines = 3)
                AttachRow(files.size, PickFilesAction(launcher))
                // Sending is enabled when not busy and there is non-blank text or at least one
                // file. For example, blank text with two files attached can still be sent.
                Button(onClick = ReplyAction(model, context, files, reply), enabled = !busy.value && (reply.value.isNotBlank() || files.isNotEmpty()), modifier = Modifier.fillMaxWidth().height(48.dp)) {
                    SendButtonLabel(busy)(this)
                }
            }

            // Closing confirms the resolution; offered only when the server allows it.
            if (t.can.close) {
                Button(onClick = { model.close() }, enabled = !busy.value, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.it_close_ticket)) }
            }

            if (t.can.cancel) {
                TextButton(onClick = remember(showCancel) { ShowCancelAction(showCancel) }, modifier = Modifier.fillMaxWidth()) { Text("Cancel ticket", color = statusRed) }
            }
        }
    }
}
