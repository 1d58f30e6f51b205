/*
 * A no-argument callback that runs the view model's refresh when invoked.
 */
package com.telnerio.mobile.ui.esm

internal class EsmEquipmentRefresh(
    private val vm: EsmEquipmentViewModel
) : Function0<Unit> {
    override fun invoke() {
        vm.refresh()
    }
}
