/*
 * Adapts a plain callback into a flow collector, so each string the flow emits is handed straight
 * to that callback.
 */
package com.telnerio.mobile.ui.esm

import kotlinx.coroutines.flow.FlowCollector

internal class EquipmentFlowCollector(
    private val onEquipment: (String) -> Unit
) : FlowCollector<String> {
    override suspend fun emit(value: String) = onEquipment(value)
}
