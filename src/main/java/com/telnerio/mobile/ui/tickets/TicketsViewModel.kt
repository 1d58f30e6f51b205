package com.telnerio.mobile.ui.tickets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.TicketItem
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** The user's help-desk tickets; reloaded whenever a ticket write bumps the repository's version. */
class TicketsViewModel(private val repository: Repository) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<List<TicketItem>>())
    val state: StateFlow<ScreenState<List<TicketItem>>> = _state.asStateFlow()

    init {
        refresh()
        viewModelScope.launch { repository.ticketsVersion.drop(1).collect { refresh() } }
    }

    fun refresh() {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            _state.value = when (val r = repository.tickets()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** The same load as [refresh]. */
    fun reload() = refresh()
}
