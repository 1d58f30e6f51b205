/*
 * Renders the form for creating an IT ticket from metadata and from state holders the caller owns,
 * and writes each edit straight back into those holders. The chosen category drives most of the
 * form: the ticket type filters which categories are listed, picking one pre-fills the subject and
 * asset, and its extra fields store answers in the answers map keyed by field id. Type, impact,
 * urgency, asset, location and phone changes go through ItNewTicket* helpers that return the
 * callbacks used here. The submit button passes every holder to submitTicket together with the
 * view model, context and qr flag.
 */
package com.telnerio.mobile.ui.it

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.theme.statusOrange

@Composable
internal fun ItNewTicketBody(
    m: ItMeta,
    type: MutableState<String>,
    categoryId: MutableState<String>,
    subject: MutableState<String>,
    description: MutableState<String>,
    asset: MutableState<String>,
    impact: MutableIntState,
    urgency: MutableIntState,
    location: MutableState<String>,
    phone: MutableState<String>,
    answers: SnapshotStateMap<String, String>,
    files: SnapshotStateList<Uri>,
    suggestions: State<List<ItArticleItem>>,
    submitting: State<Boolean>,
    picker: ManagedActivityResultLauncher<String, List<Uri>>,
    vm: ItNewTicketViewModel,
    context: Context,
    qr: Boolean,
) {
    // When the metadata does not allow requests, only an empty-state message is shown and none of
    // the form is built.
    if (!m.canRequest) { EmptyBox(stringResource(R.string.it_cant_request)); return }
    // Categories with a null type appear under both types; with type "Incident", a category of
    // type "Request" is hidden but one with no type stays listed.
    val cats = m.categories.filter { it.type == null || it.type == type.value }
    // The selected category is looked up in the full list, not the filtered one. It is null while
    // categoryId is empty or matches no category.
    val sel = m.categories.firstOrNull { it.id == categoryId.value }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Changing the type clears a category of the other type, because it does not appear in
            // the list filtered for the new type; its field answers go with it.
            FilterChip(type.value == "Incident", { ItNewTicketSelectIncident(sel, type, categoryId)(); if (categoryId.value.isEmpty()) answers.clear() }, label = { Text("Incident") })
            FilterChip(type.value == "Request", { ItNewTicketSelectRequest(sel, type, categoryId)(); if (categoryId.value.isEmpty()) answers.clear() }, label = { Text("Request") })
        }
        CategoryPicker(cats, categoryId.value) { catId ->
            categoryId.value = catId; answers.clear()
            val c = m.categories.firstOrNull { it.id == catId }
            // The subject is replaced only when it is blank or still equals some category's name,
            // so typed text survives. For example, "Printer" that matches a category name becomes
            // the new category's name, while "Paper jam" stays.
            if (subject.value.isBlank() || m.categories.any { it.name == subject.value }) subject.value = c?.name ?: ""
            // The asset defaults to the first asset marked mine, else the first asset, else empty.
            // This happens only when the category asks for an asset and none is chosen yet.
            if (c?.asksForAsset == true && asset.value.isBlank()) asset.value = m.assets.firstOrNull { it.mine }?.id ?: m.assets.firstOrNull()?.id ?: ""
        }
        sel?.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        sel?.approvalText?.let { Card(colors = CardDefaults.cardColors(containerColor = statusOrange.copy(alpha = .08f))) { Text(it, Modifier.padding(10.dp).fillMaxWidth(), color = statusOrange, style = MaterialTheme.typography.bodySmall) } }
        OutlinedTextField(subject.value, { subject.value = it }, label = { Text(stringResource(R.string.it_subject)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        if (suggestions.value.isNotEmpty()) {
            Text("📚 " + stringResource(R.string.it_kb_suggest), color = statusGreen, style = MaterialTheme.typography.titleSmall)
            // Clicking an article opens it through the view model only when the article has an id;
            // otherwise the click does nothing.
            suggestions.value.forEach { art -> Card(Modifier.fillMaxWidth().clickable { art.id?.let(vm::openArticle) }, colors = CardDefaults.cardColors(statusGreen.copy(alpha = .06f))) { Text(art.title.orEmpty(), Modifier.padding(10.dp), fontWeight = FontWeight.SemiBold) } }
        }
        OutlinedTextField(description.value, { description.value = it }, label = { Text(stringResource(R.string.it_description)) }, minLines = 3, modifier = Modifier.fillMaxWidth())
        // A field with a null id is stored under the empty-string key, and a missing answer is
        // shown as empty text.
        sel?.fields?.forEach { f -> val key = f.id ?: ""; FieldInput(f, answers[key] ?: "") { answers[key] = it } }
        // The first option has an empty id and stands for no device. Each asset's label joins its
        // tag and name with a dash, skipping nulls, and the user's own assets get a star prefix.
        if (m.assets.isNotEmpty()) Choice(stringResource(R.string.it_device), listOf("" to stringResource(R.string.it_no_device)) + m.assets.map { a -> (a.id ?: "") to ((if (a.mine) "⭐ " else "") + listOfNotNull(a.tag, a.name).joinToString(" — ")) }, asset.value, ItNewTicketAssetChanged(asset))
        Text(stringResource(R.string.it_impact), style = MaterialTheme.typography.labelLarge)
        // A chip is selected when the int state's text equals the option code, so impact 2 selects
        // the option with code "2". The same rule applies to urgency below.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { m.impact.forEach { o -> FilterChip(impact.intValue.toString() == o.code, ItNewTicketSelectImpact(o, impact), label = { ItNewTicketImpactText(o)() }) } }
        Text(stringResource(R.string.it_urgency), style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { m.urgency.forEach { o -> FilterChip(urgency.intValue.toString() == o.code, ItNewTicketSelectUrgency(o, urgency), label = { ItNewTicketUrgencyText(o)() }) } }
        OutlinedTextField(location.value, ItNewTicketLocationChanged(location), label = { Text(stringResource(R.string.it_location)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(phone.value, ItNewTicketPhoneChanged(phone), label = { Text(stringResource(R.string.it_phone)) }, singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
        AttachRow(files.size) { picker.launch("*/*") }
        // The button is enabled only while nothing is being submitted and the subject is not
        // blank. Its label switches to the sending text while a submission is in progress.
        Button({ submitTicket(vm, context, answers, qr, files, type, categoryId, subject, description, impact, urgency, asset, location, phone) }, Modifier.fillMaxWidth().height(52.dp), enabled = !submitting.value && subject.value.isNotBlank()) { Text(if (submitting.value) stringResource(R.string.it_sending) else stringResource(R.string.it_submit)) }
    }
}
