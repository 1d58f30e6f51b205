/*
 * Renders the body of one FAQ suggestion card. Whether the card is expanded belongs to the caller,
 * through a shared MutableState.
 */
package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.TicketFaq

/** One FAQ suggestion: its title, and when [open] its answer and the "solved" button. */
@Composable
internal fun FaqCardContent(faq: TicketFaq, open: MutableState<Boolean>, vm: NewTicketViewModel) {
    Column(Modifier.padding(12.dp)) {
        Text(faq.title.orEmpty(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        // Reading open.value makes the card recompose when the caller flips it; this composable
        // never changes it.
        if (open.value) {
            Text(faq.content.orEmpty(), style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp))
            // The click handler is a NewTicketFaqSolve built from this FAQ and the ViewModel,
            // passed as the button's onClick.
            OutlinedButton(NewTicketFaqSolve(faq, vm), Modifier.padding(top = 8.dp)) {
                Text(stringResource(R.string.ticket_faq_solved))
            }
        }
    }
}
