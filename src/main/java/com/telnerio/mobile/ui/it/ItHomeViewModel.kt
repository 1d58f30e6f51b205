package com.telnerio.mobile.ui.it

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.ItScan
import com.telnerio.mobile.data.model.ItTicketItem
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Drives the IT workspace: the ticket queue and the list of tickets
 * awaiting the user's approval. Both are reloaded whenever the
 * repository's IT version changes.
 */
class ItHomeViewModel(private val repository: Repository) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<List<ItTicketItem>>())
    val state: StateFlow<ScreenState<List<ItTicketItem>>> = _state.asStateFlow()

    /**
     * This is empty both before the first load and after a failed one, so observers can't tell the
     * two apart.
     */
    private val _approvals = MutableStateFlow<List<ItTicketItem>>(emptyList())
    val approvals: StateFlow<List<ItTicketItem>> = _approvals.asStateFlow()

    /** Last completed barcode lookup; null when there is none or after
     *  [clearScan]. */
    private val _scan = MutableStateFlow<ItScan?>(null)
    val scan: StateFlow<ItScan?> = _scan.asStateFlow()

    /** One-shot messages for the screen host, used for scan errors. */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    /**
     * Nothing is replayed: a message emitted while no one collects is lost, and tryEmit drops a
     * new one rather than suspend once 8 are buffered.
     */
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init {
        refresh()
        // Whenever the shared IT version is bumped elsewhere, refresh
        // our queue so we don't sit on stale state.
        viewModelScope.launch {
            // drop(1) skips the first value collected, so it doesn't start a second load right
            // after the refresh above.
            repository.itVersion.drop(1).collect { refresh() }
        }
    }

    fun refresh() {
        // This is set before launching so loading shows at once, and copy keeps the current
        // tickets visible while they reload.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Tickets first, then approvals, one after the other.
            _state.value = when (val res = repository.itTickets()) {
                is ApiResult.Success -> ScreenState(loading = false, data = res.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = res.message)
            }
            _approvals.value = when (val res = repository.itApprovals()) {
                is ApiResult.Success -> res.data
                // Approvals is a side list; failing to load it shouldn't
                // hide the queue, so an error here just leaves the list
                // empty.
                is ApiResult.Error -> emptyList()
            }
        }
    }

    /**
     * Resolve a scanned code. On success the result lands in [scan];
     * on failure the error message is emitted once in [messages].
     */
    fun scanned(code: String) {
        viewModelScope.launch {
            when (val res = repository.itScan(code)) {
                is ApiResult.Success -> _scan.value = res.data
                is ApiResult.Error -> _messages.tryEmit(res.message)
            }
        }
    }

    /**
     * StateFlow ignores a value equal to the current one, so clearing lets a repeat scan of the
     * same code emit again.
     */
    fun clearScan() { _scan.value = null }
}
