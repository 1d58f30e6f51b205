/*
 * Builds the open-ticket label by formatting the esm_open_ticket string resource with the
 * equipment's open ticket number. An empty string is used when that number is null.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmEquipment

internal class EsmEquipmentTicketLabel(
    private val equipment: EsmEquipment
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = stringResource(
                id = R.string.esm_open_ticket,
                formatArgs = *arrayOf(equipment.openTicketNumber ?: "")
            )
        )
    }
}
