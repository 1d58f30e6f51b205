/*
 * Action with no arguments that calls onSelect with the key fixed at construction.
 */
package com.telnerio.mobile.ui.visits

internal class PlanDaySelectAction(
    private val onSelect: (String) -> Unit,
    private val key: String
) : Function0<Unit> {
    override fun invoke() = onSelect(key)
}
