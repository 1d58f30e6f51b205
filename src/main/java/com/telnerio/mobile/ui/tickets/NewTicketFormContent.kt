/*
 * Draws the new-ticket form from a TicketMeta as a scrolling column, and is itself the composable
 * function that takes that meta. Every value the user edits lives in state holders passed in by
 * the caller, so the form holds no state of its own except one expanded flag per FAQ card. Each
 * input's handler object gets the same holders and the view model, so edits go straight back into
 * the caller's state. On each recomposition the Send button's enabled flag is worked out again
 * from the submitting state and the three required fields.
 */
package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.TicketFaq
import com.telnerio.mobile.data.model.TicketMeta
import com.telnerio.mobile.ui.it.PickFilesAction
import com.telnerio.mobile.ui.theme.statusGreen

// "New ticket" form, without Scaffold: Category → Priority → Subject → Suggested FAQ →
// Description → Attachments → Send.
internal class NewTicketFormContent(
    private val priority: MutableState<String>,
    private val description: MutableState<String>,
    private val files: SnapshotStateList<Uri>,
    private val categoryId: MutableState<String>,
    private val vm: NewTicketViewModel,
    private val subject: MutableState<String>,
    private val faqs: State<List<TicketFaq>>,
    private val openedFaq: MutableState<String?>,
    private val launcher: ManagedActivityResultLauncher<String, List<Uri>>,
    private val submitting: State<Boolean>,
    private val context: Context,
) : @Composable (TicketMeta) -> Unit {
    @Composable
    override fun invoke(m: TicketMeta) {

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // 1) Category first.
            val currentCat = m.categories.firstOrNull { it.id == categoryId.value }
            // The selection handler gets vm, categoryId and subject, so a new choice is written
            // into the caller's holders and not kept in the picker.
            CategoryPicker(
                m.categories,
                categoryId.value,
                NewTicketSearchCategory(vm, categoryId, subject),
            )
            // Category description and confidentiality notice below the picker.
            if (currentCat != null) {
                // Blank descriptions and the non-confidential case both become null and drop out.
                // For example, a description "VPN access" on a confidential category gives "VPN
                // access — " plus the confidential hint.
                val catHint = listOfNotNull(
                    currentCat.description?.takeIf { it.isNotBlank() },
                    if (currentCat.confidential) stringResource(R.string.ticket_confidential_hint) else null,
                ).joinToString(" — ")
                // With no usable description and a non-confidential category, the list is empty
                // and joins to "", so no hint line is drawn.
                if (catHint.isNotBlank()) {
                    Text(
                        catHint,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Missing codes or texts become "", so every option is a non-null code-to-text pair.
            SimpleChoice(
                stringResource(R.string.ticket_priority),
                m.priorities.map { (it.code ?: "") to (it.text ?: "") },
                priority.value,
                NewTicketSetPriority(priority)
            )
            Spacer(Modifier.height(12.dp))
            // The subject handler also gets categoryId, so the subject and the chosen category are
            // handled together.
            OutlinedTextField(
                subject.value, NewTicketSubjectChanged(vm, subject, categoryId),
                Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.ticket_subject)) },
                singleLine = true)
            // 2) Suggested FAQ.
            if (faqs.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    "💡 " + stringResource(R.string.ticket_faq_title),
                    style = MaterialTheme.typography.titleSmall,
                    color = statusGreen
                )
                // The open flag is remembered by faq.id, so it lasts across recompositions and
                // starts closed again when a different FAQ takes this place in the list.
                faqs.value.forEach { faq ->
                    val faqOpen = remember(faq.id) { mutableStateOf(false) }
                    // The toggle gets the card's own flag and the shared openedFaq holder, which
                    // is later passed to SubmitHandler.
                    Card(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                            .clickable(onClick = NewTicketFaqToggle(faq, faqOpen, openedFaq)),
                        colors = CardDefaults.cardColors(containerColor = statusGreen.copy(alpha = 0.06f))
                    ) { FaqCardContent(faq, faqOpen, vm) }
                }
            }
            // 3) Description.
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                description.value, DescriptionChangeHandler(description),
                Modifier.fillMaxWidth(), minLines = 4,
                label = { Text(stringResource(R.string.ticket_description)) })
            Spacer(Modifier.height(12.dp))
            // Only the number of attachments is shown here, and picking files goes through the
            // activity-result launcher.
            AttachRow(files.size, PickFilesAction(launcher))
            Spacer(Modifier.height(20.dp))
            // Minimal validation: category, subject and description must be filled in to enable sending.
            val readyToSend =
                !submitting.value && categoryId.value.isNotBlank() && subject.value.isNotBlank() && description.value.isNotBlank()
            // The button stays disabled while submitting is true, which stops a second send while
            // one is running. The label reads the same submitting state.
            Button(
                SubmitHandler(vm, context, files, categoryId, subject, description, priority, openedFaq),
                Modifier
                    .fillMaxWidth()
                    .height(52.dp), enabled = readyToSend
            ) { SubmitLabel(submitting) }
        }
    }
}
