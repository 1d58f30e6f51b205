/*
 * Sets the urgency to the option's code parsed as an integer; a null or non-numeric code such as
 * "x" gives 2.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableIntState
import com.telnerio.mobile.data.model.ItOpt

internal class ItNewTicketSelectUrgency(
    private val opt: ItOpt,
    private val urgencyState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        urgencyState.intValue = opt.code?.toIntOrNull() ?: 2
    }
}
