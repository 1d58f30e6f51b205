/*
 * Composable label that shows an urgency option's text, or an empty string when that text is null.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.telnerio.mobile.data.model.ItOpt

internal class ItNewTicketUrgencyText(
    private val opt: ItOpt,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(opt.text.orEmpty())
    }
}
