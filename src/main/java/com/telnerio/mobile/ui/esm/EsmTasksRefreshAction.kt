/*
 * Exposes a tasks view model as a no-argument function that calls its refresh when invoked.
 */
package com.telnerio.mobile.ui.esm

internal class EsmTasksRefreshAction(private val vm: EsmTasksViewModel) : () -> Unit {
    override fun invoke() = vm.refresh()
}
