package com.telnerio.mobile.ui.main

import androidx.compose.runtime.State
import com.telnerio.mobile.data.model.Me

private class UnreadBadgesListener(
    val vm: MainViewModel,
    val meState: State<Me?>,
) : (Int, Int) -> Unit {
    override fun invoke(unread: Int, pendingTeam: Int) {
        vm.unread = unread
        // pendingTeam changes only for managers; for others it keeps its previous value.
        if (readMe(meState)?.isManager == true) vm.pendingTeam = pendingTeam
    }
}
