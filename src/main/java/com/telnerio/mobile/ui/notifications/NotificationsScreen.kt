package com.telnerio.mobile.ui.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.padding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.NotificationItem
import com.telnerio.mobile.ui.components.EmptyBox
import com.telnerio.mobile.ui.components.Fmt
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.components.StateContent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(private val repo: Repository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<List<NotificationItem>>())
    val state: StateFlow<ScreenState<List<NotificationItem>>> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            _state.value = when (val r = repo.notifications()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** Opening an unread item marks it read on the server, then in the list. */
    fun open(item: NotificationItem) {
        if (item.isRead) return
        viewModelScope.launch {
            if (repo.markRead(item.id) is ApiResult.Success) {
                _state.value = _state.value.copy(data = _state.value.data?.map { if (it.id == item.id) it.copy(isRead = true) else it })
            }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            if (repo.markAllRead() is ApiResult.Success) {
                _state.value = _state.value.copy(data = _state.value.data?.map { it.copy(isRead = true) })
            }
        }
    }
}

/** Route `notifications`: newest first; the shell re-counts its badge when it is shown again. */
@Composable
fun NotificationsScreen(nav: NavHostController) {
    val vm: NotificationsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = NotificationsViewModel(AppGraph.repository) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        HrTopBar(stringResource(R.string.notifications_title), onBack = { nav.popBackStack() }) {
            IconButton(vm::markAllRead) { Icon(Icons.Outlined.DoneAll, stringResource(R.string.notifications_mark_all)) }
        }
    }) { padding ->
        StateContent(state, onRetry = vm::refresh, modifier = Modifier.padding(padding)) { items ->
            if (items.isEmpty()) EmptyBox(stringResource(R.string.notifications_empty))
            else LazyColumn {
                items(items, key = { it.id }) { n ->
                    ListItem(
                        headlineContent = { Text(n.title ?: "", fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold) },
                        supportingContent = { Text(n.body ?: "") },
                        overlineContent = { Text(Fmt.timestamp(n.createdAt)) },
                        modifier = Modifier.clickable { vm.open(n) },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
