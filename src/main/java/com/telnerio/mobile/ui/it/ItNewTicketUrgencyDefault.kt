package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableIntState
import com.telnerio.mobile.data.model.ItOpt

internal class ItNewTicketUrgencyDefault(
    private val opt: ItOpt,
    private val urgencyState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // A missing or non-numeric code gives urgency 2; "3" gives 3.
        val value = opt.code?.toIntOrNull() ?: 2
        urgencyState.intValue = value
    }
}
