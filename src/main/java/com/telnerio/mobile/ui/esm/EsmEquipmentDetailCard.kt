/*
 * Lays out one equipment record as a padded column. A header row shows the make and model beside a
 * colour-coded status chip. Labelled rows below it show the serial number, customer and site,
 * department and location, and coverage with its note. The warranty and maintenance dates come
 * last. It reads only the equipment given at construction and keeps no state of its own.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.InfoRow
import com.telnerio.mobile.ui.components.StatusChip
import com.telnerio.mobile.ui.theme.statusGreen
import com.telnerio.mobile.ui.theme.statusOrange
import com.telnerio.mobile.ui.theme.statusRed

import kotlin.collections.listOfNotNull

internal class EsmEquipmentDetailCard(
    private val equipment: EsmEquipment
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(16.dp)) {
            // In the header row, the chip's label is statusText, or an empty string when that is
            // null. Its colour follows the separate status code.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Null parts are dropped before joining. A missing manufacturer leaves just the
                // model name, and if both are missing the title is empty. Weight 1f gives the
                // title the row's free width, which pushes the chip to the end.
                Text(
                    text = listOfNotNull(equipment.manufacturer, equipment.modelName).joinToString(" "),
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Down is red, in service is green, any other status is orange
                StatusChip(
                    equipment.statusText ?: "",
                    when (equipment.status) {
                        "Down" -> statusRed
                        "InService" -> statusGreen
                        else -> statusOrange
                    }
                )
            }
            InfoRow(stringResource(R.string.esm_serial), equipment.serialNumber)
            // Null parts are skipped before joining with a middle dot. If only one part is
            // present, it shows alone with no separator.
            InfoRow(
                stringResource(R.string.esm_customer),
                listOfNotNull(equipment.customerName, equipment.siteName).joinToString(" \u00b7 ")
            )
            InfoRow(
                stringResource(R.string.esm_department),
                listOfNotNull(equipment.department, equipment.location).joinToString(" \u00b7 ")
            )
            InfoRow(stringResource(R.string.esm_coverage), equipment.coverageText)
            // The note is always drawn under the coverage row, as empty text when coverageNote is
            // null.
            Text(
                text = equipment.coverageNote ?: "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            InfoRow(stringResource(R.string.esm_warranty_end), Fmt.date(equipment.warrantyEnd))
            InfoRow(stringResource(R.string.esm_last_pm), Fmt.date(equipment.lastPmDate))
            InfoRow(stringResource(R.string.esm_next_pm), Fmt.date(equipment.nextPmDue))
        }
    }
}
