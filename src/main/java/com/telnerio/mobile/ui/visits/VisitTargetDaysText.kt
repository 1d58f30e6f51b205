/*
 * Shows the visit target as one padded bodyLarge line, filling target_days_km with the day count
 * and the kilometre total.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.VisitSummary
import java.util.Locale

@Composable
internal fun ColumnScope.VisitTargetDaysText(summary: VisitSummary) {
    // Kilometres are formatted with no decimals using Locale.US, so the digits don't follow the
    // device locale; for example, 12.6 shows as "13".
    Text(
        text = stringResource(
            R.string.target_days_km,
            summary.days,
            String.format(Locale.US, "%.0f", summary.km)
        ),
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.padding(16.dp)
    )
}
