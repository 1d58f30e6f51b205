/*
 * Copies the unread and pending-team counts it is given into the view model's state.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.State
import com.telnerio.mobile.data.model.Me

internal class UnreadBadgesListener(
    val vm: MainViewModel,
    val meState: State<Me?>,
) : (Int, Int) -> Unit {
    override fun invoke(unread: Int, pendingTeam: Int) {
        vm.unread.value = unread
        // A null user or a non-manager leaves pendingTeam unchanged.
        if (readMe(meState)?.isManager == true) vm.pendingTeam.value = pendingTeam
    }
}
