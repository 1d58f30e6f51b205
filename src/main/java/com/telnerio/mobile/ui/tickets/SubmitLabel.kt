package com.telnerio.mobile.ui.tickets

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R

/** Submit button label: a spinner while the ticket is being sent. */
@Composable
internal fun SubmitLabel(submitting: State<Boolean>) {
    if (submitting.value) {
        CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    } else {
        Text(stringResource(R.string.ticket_submit))
    }
}
