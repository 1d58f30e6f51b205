/*
 * Chooses the button label from today's punch status: a null todayCheckIn shows check_in_now, and
 * any recorded check-in shows check_out_now.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.PunchStatus

@Composable
internal fun RowScope.CheckInButtonLabel(status: PunchStatus) {
    Text(
        stringResource(
            if (status.todayCheckIn == null) R.string.check_in_now else R.string.check_out_now
        )
    )
}
