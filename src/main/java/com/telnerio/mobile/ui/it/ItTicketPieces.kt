/*
 * Builds the pieces of the IT ticket page: a header card, the category's field answers, one chat
 * bubble per message, the resolution and the rating form. Each piece only reads the ticket or
 * message it is given. The rating form alone writes state, and that state is owned by the caller:
 * the star count, the comment text and the flag that opens the reopen dialog. Sending a rating and
 * reopening both go through the caller's view model or that flag, never through the server
 * directly.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItFile
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.InfoRow
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.tickets.ticketColor

/** Subject and status, number · category · type, assignee, device, priority and due time. */
@Composable
internal fun Header(t: ItTicketDetail) {
    // Everything beyond the subject line is optional: each extra line is shown only when its value
    // is present, except the assignee line, which falls back to a "not assigned" text.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The subject takes all the width the status chip leaves, so a long subject wraps
                // instead of pushing the chip off the card.
                Text(t.subject.orEmpty(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                StatusChip(t.statusText.orEmpty(), ticketColor(t.status))
            }
            val small = MaterialTheme.typography.bodySmall
            // Null parts are dropped before joining, so a ticket with only a number and a type
            // shows "number · type" with no empty gap.
            Text(listOfNotNull(t.number, t.category, t.type).joinToString(" · "), style = small, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(t.assignee?.let { stringResource(R.string.ticket_assignee_value, it) } ?: stringResource(R.string.ticket_not_assigned), style = small)
            // Tag and name are joined without the missing one, so no "null" is shown.
            listOfNotNull(t.assetTag, t.assetName).takeIf { it.isNotEmpty() }?.let { Text(stringResource(R.string.it_asset_value, it.joinToString(" — ")), style = small) }
            t.priorityText?.let { Text(stringResource(R.string.it_priority_value, it), style = small) }
            t.dueAt?.let { Text(stringResource(R.string.ticket_due_value, Fmt.timestamp(it)), style = small, color = MaterialTheme.colorScheme.primary) }
        }
    }
}

/** The category's field answers, one row each. */
@Composable
internal fun ItTicketFieldsContent(t: ItTicketDetail) {
    // Each field becomes one row, with a missing label shown as empty text; an empty list renders
    // just the padded, empty column.
    Column(Modifier.padding(12.dp)) { t.fields.forEach { InfoRow(it.label.orEmpty(), it.value) } }
}

/**
 * One message. [fromIt] puts it on the IT side in the primary tint; the requester's own text sits
 * on the start side. Files open through the URI handler.
 */
@Composable
internal fun Bubble(fromIt: Boolean, author: String?, at: String?, body: String?, files: List<ItFile>) {
    // The URI handler is read once here, because the click lambdas below run outside composition
    // and cannot read composition locals.
    val uh = LocalUriHandler.current
    // The full-width box lets the bubble be pushed to the end side for IT messages or kept at the
    // start side for the requester.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (fromIt) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier.widthIn(max = 320.dp)
                .background(if (fromIt) MaterialTheme.colorScheme.primary.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // The author and the time share one caption line; a missing author is simply left out
            // of the join.
            Text(listOfNotNull(author, Fmt.timestamp(at)).joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A blank or missing body shows no text row, so a message that only carries files
            // shows just the caption and its attachments.
            if (!body.isNullOrBlank()) Text(body, style = MaterialTheme.typography.bodyMedium)
            files.forEach { f ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp).clickable { f.url?.let { runCatching { uh.openUri(it) } } }) {
                    Icon(Icons.Filled.AttachFile, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(4.dp))
                    // The file name stays on one line and is cut with an ellipsis, so a long name
                    // cannot widen the bubble past its cap.
                    Text(f.name.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/**
 * Shows the resolution text under a green heading; the caller decides whether a resolution exists.
 */
@Composable
internal fun ItTicketResolutionContent(resolution: String) {
    Column(Modifier.padding(12.dp)) {
        Text(stringResource(R.string.it_resolution), fontWeight = FontWeight.SemiBold, color = statusGreen)
        Text(resolution)
    }
}

/** Stars 1–5 and an optional comment; sending needs a star. Reopen sits beside it when allowed. */
@Composable
internal fun ItTicketRatingContent(
    ratingComment: MutableState<String>,
    stars: MutableIntState,
    t: ItTicketDetail,
    showReopen: MutableState<Boolean>,
    model: ItTicketViewModel,
    busy: State<Boolean>,
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.ticket_rate_title), fontWeight = FontWeight.SemiBold)
        Row {
            (1..5).forEach { i ->
                IconButton(onClick = { stars.intValue = i }) {
                    // Each star up to the current count is drawn filled. For example, a tap on the
                    // third star sets the count to 3, so stars 1–3 are filled and stars 4–5 stay
                    // outlined.
                    Icon(if (i <= stars.intValue) Icons.Filled.Star else Icons.Filled.StarBorder, stringResource(R.string.it_star, i), tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
        // Input is cut to its first 1000 characters, so a longer paste is truncated rather than
        // refused.
        OutlinedTextField(ratingComment.value, { ratingComment.value = it.take(1000) }, label = { Text(stringResource(R.string.ticket_comment_hint)) }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The comment is trimmed, and a blank one is sent as null. The button stays off while
            // the model is busy or no star is picked (count 0).
            Button(onClick = { model.rate(stars.intValue, ratingComment.value.trim().ifBlank { null }) }, enabled = !busy.value && stars.intValue > 0) { Text(stringResource(R.string.ticket_rate)) }
            // This only sets the caller's reopen flag; the screen then shows the dialog that
            // collects the reason.
            if (t.can.reopen) OutlinedButton(onClick = ShowReopenAction(showReopen)) { Text(stringResource(R.string.ticket_reopen)) }
        }
    }
}
