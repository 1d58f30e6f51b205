/*
 * Adds one full-width card per customer to a lazy list. Each card draws CustomerCardContent with
 * the shared plan and start-now callbacks and the busy flag.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.ui.Modifier
import com.telnerio.mobile.data.model.Customer

private class CustomersTabItems(
    private val list: List<Customer>,
    private val onPlan: (Customer) -> Unit,
    private val busy: Boolean,
    private val onStartNow: (Customer) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // No key is given, so Compose keys each row by its position, and the content-type lambda
        // gives null for every row.
        scope.items(list.size, null, { null }) { index ->
            val customer = list[index]
            Card(Modifier.fillMaxWidth()) { CustomerCardContent(customer, onPlan, busy, onStartNow).Content() }
        }
    }
}
