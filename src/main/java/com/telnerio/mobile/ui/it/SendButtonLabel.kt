/*
 * Supplies the content for a send button's label, switching between a progress spinner and the
 * send text based on the shared busy flag.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.layout.RowScope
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

class SendButtonLabel(private val busy: State<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading busy.value here makes the label recompose when the flag flips; the 20dp spinner
        // with a 2dp stroke uses onPrimary to contrast with a primary-coloured surface.
        if (busy.value) CircularProgressIndicator(
            Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        ) else Text(stringResource(R.string.ticket_send))
    }
}
