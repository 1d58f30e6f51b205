package com.telnerio.mobile.ui.it

import androidx.compose.runtime.MutableState
import com.telnerio.mobile.data.model.ItCategory

internal class ItNewTicketSelectRequest(
    private val category: ItCategory?,
    private val typeState: MutableState<String>,
    private val categoryIdState: MutableState<String>,
) : () -> Unit {
    /**
     * The type is always set; a null category leaves the category id unchanged.
     */
    override fun invoke() {
        typeState.value = "Request"
        // Reset the category if it is of the other type
        if (category?.type == "Incident") {
            categoryIdState.value = ""
        }
    }
}
