/*
 * Each collected string refreshes the view model's badges, then posts the current tab on
 * refreshBus.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

private class RefreshCollector(
    val vm: MainViewModel,
    val refreshBus: MutableSharedFlow<MainTab>,
    val tabName: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        vm.refreshBadges()
        // valueOf throws if the name matches no MainTab constant.
        refreshBus.tryEmit(MainTab.valueOf(readTabName(tabName)))
    }
}
