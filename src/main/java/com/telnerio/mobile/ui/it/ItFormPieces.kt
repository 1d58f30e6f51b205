package com.telnerio.mobile.ui.it

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItCategory
import com.telnerio.mobile.data.model.ItField
import com.telnerio.mobile.ui.tickets.SimpleChoice

/** Read-only dropdown over IT categories: shows the selected one's name, reports the tapped id. */
@Composable
internal fun CategoryPicker(categories: List<ItCategory>, selected: String, onSelect: (String) -> Unit) {
    Choice(
        stringResource(R.string.it_category),
        // A category without an id cannot be reported, so it is not offered.
        categories.mapNotNull { c -> c.id?.let { it to c.name.orEmpty() } },
        selected,
        onSelect,
    )
}

/**
 * One answer of a category's own fields: a dropdown when the field has options, else a text field
 * (numeric keyboard for kind "number"). Required fields carry a star; help shows below.
 */
@Composable
internal fun FieldInput(field: ItField, value: String, onChange: (String) -> Unit) {
    val label = field.label.orEmpty() + if (field.required) " *" else ""
    if (field.options.isNotEmpty()) {
        Choice(label, field.options.map { it to it }, value, onChange)
    } else {
        OutlinedTextField(
            value, onChange,
            label = { Text(label) },
            supportingText = field.help?.takeIf { it.isNotBlank() }?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = if (field.kind == "number") KeyboardType.Number else KeyboardType.Text),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Read-only dropdown over id-to-title pairs: the help desk's [SimpleChoice]. */
@Composable
internal fun Choice(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) =
    SimpleChoice(label, options, selected, onSelect)

/** A paperclip button that opens the picker, beside the number of picked files or the limit hint. */
@Composable
internal fun AttachRow(count: Int, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = onClick) {
            Icon(Icons.Filled.AttachFile, stringResource(R.string.it_attach), Modifier.size(16.dp))
        }
        Spacer(Modifier.width(8.dp))
        Text(
            if (count > 0) "📎 $count" else stringResource(R.string.ticket_files_limit),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
