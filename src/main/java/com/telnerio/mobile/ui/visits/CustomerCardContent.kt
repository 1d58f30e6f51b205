/*
 * Renders one customer's card: the name with an optional status chip, a line of descriptive
 * fields, a line about the saved location and last visit, and two action buttons. Both buttons
 * hand this card's customer back through onPlan or onStartNow, and both are disabled while busy is
 * true.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.StatusChip

/**
 * Content reads composition locals such as theme and string resources, so it may only be called
 * from inside a composable.
 */
internal class CustomerCardContent(
    private val customer: Customer,
    private val onPlan: (Customer) -> Unit,
    private val busy: Boolean,
    private val onStartNow: (Customer) -> Unit
) {
    @Composable
    fun Content() {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null name shows as empty text; weight(1f) lets the name take the leftover
                // width and pushes any chip to the row's end.
                Text(
                    text = customer.name ?: "",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The match is exact, so any other status, null included, shows no chip; the chip
                // uses a fixed color and falls back to empty text.
                if (customer.status == "Pending") {
                    StatusChip(customer.statusText ?: "", Color(0xFFB4570B))
                }
            }
            // Type, area and contact person, skipping missing or blank values
            val parts = listOfNotNull(
                customer.typeName,
                customer.area,
                customer.contactPerson
            ).filter { it.isNotBlank() }
            // The line is skipped when every field is null or blank; for example, typeName "Shop",
            // area null and contactPerson " " print just "Shop".
            if (parts.isNotEmpty()) {
                Text(
                    text = parts.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // hasLocation picks between the saved-location text with its prefix and the
            // first-visit text.
            val locationPart = if (customer.hasLocation)
                "\uD83D\uDCCD " + stringResource(R.string.location_saved)
            else
                stringResource(R.string.location_first_visit)
            // Copying to a local lets the null check smart-cast, so Fmt.date gets a non-null
            // value.
            val lastVisit = customer.lastVisit
            val visitPart = if (lastVisit == null) null
            else " · " + stringResource(
                R.string.last_visit_value,
                Fmt.date(lastVisit)
            )
            // With a last visit, the line reads the location text, " · ", then the formatted
            // last-visit string; without one, it reads only the location text.
            val visitInfo = locationPart + (visitPart ?: "")
            Text(
                text = visitInfo,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(8.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Neither button can fire while busy is true.
                OutlinedButton(
                    onClick = { onPlan(customer) },
                    enabled = !busy
                ) {
                    Text(stringResource(R.string.plan))
                }
                Button(
                    onClick = { onStartNow(customer) },
                    enabled = !busy
                ) {
                    Text(stringResource(R.string.start_now))
                }
            }
        }
    }
}
