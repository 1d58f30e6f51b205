package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Customer

/**
 * "Plan a visit" action for a customer row: hands the customer's id to onPlan,
 * with no second value.
 */
internal class PlanVisitForCustomer(private val onPlan: (String?, String?) -> Unit) : (Customer) -> Unit {
    /**
     * A null id is passed through unchanged, so onPlan must accept it.
     */
    override fun invoke(c: Customer) = onPlan(c.id, null)
}
