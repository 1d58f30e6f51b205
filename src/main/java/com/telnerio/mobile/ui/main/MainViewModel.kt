package com.telnerio.mobile.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.Me
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The shell's profile and its two badges (unread notifications, pending team requests). */
class MainViewModel(private val repo: Repository) : ViewModel() {
    val me: StateFlow<Me?> = repo.me

    // Written here and by Home's counts (UnreadBadgesListener).
    val unread = MutableStateFlow(0)
    val pendingTeam = MutableStateFlow(0)

    /** Loads the profile while it is missing, then re-counts the badges; failures keep the old counts. */
    fun refreshBadges() {
        viewModelScope.launch {
            if (repo.me.value == null) repo.loadMe()
            (repo.unreadCount() as? ApiResult.Success)?.let { unread.value = it.data }
            // Only managers have a team queue.
            if (repo.me.value?.isManager == true) {
                (repo.home() as? ApiResult.Success)?.let { pendingTeam.value = it.data.pendingTeamRequests }
            }
        }
    }
}
