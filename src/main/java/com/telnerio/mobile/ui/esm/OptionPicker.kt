package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.data.model.EsmOption

/**
 * A labelled row of chips over [options]; the chip whose code equals [selected] is on. Tapping it
 * again clears the choice only when [optional].
 */
@Composable
fun OptionPicker(
    label: String,
    options: List<EsmOption>,
    selected: String?,
    optional: Boolean = false,
    onSelect: (String?) -> Unit,
) {
    Column {
        Text(label, style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            options.forEach { o ->
                val on = o.code != null && o.code == selected
                FilterChip(
                    selected = on,
                    onClick = { if (!on) onSelect(o.code) else if (optional) onSelect(null) },
                    label = { Text(o.text ?: o.code.orEmpty()) },
                )
            }
        }
    }
}
