/*
 * Sets the impact to the option's code parsed as an integer; a null or non-numeric code such as
 * "x" gives 1.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableIntState
import com.telnerio.mobile.data.model.ItOpt

internal class ItNewTicketSelectImpact(
    private val opt: ItOpt,
    private val impactState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        impactState.intValue = opt.code?.toIntOrNull() ?: 1
    }
}
