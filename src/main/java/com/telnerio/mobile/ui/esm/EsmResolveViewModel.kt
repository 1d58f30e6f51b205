/*
 * Loads one ESM ticket and the ESM meta for its resolution screen, and sends the resolution. On
 * creation it launches the meta request and then calls refresh, so both loads run concurrently in
 * viewModelScope. The ticket load drives state, the meta load fills meta, and submit passes the
 * resolve request to act with a callback that flips saved.
 */
package com.telnerio.mobile.ui.esm

import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmResolveBody
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** ESM ticket resolution: loading the ticket and meta + sending the resolution. */
class EsmResolveViewModel(
    private val repository: Repository,
    val ticketId: String,
) : EsmBaseViewModel() {
    private val _state = MutableStateFlow(ScreenState<EsmTicket>())
    val state: StateFlow<ScreenState<EsmTicket>> = _state.asStateFlow()

    /**
     * Stays null until the meta request succeeds.
     */
    private val _meta = MutableStateFlow<EsmMeta?>(null)
    val meta: StateFlow<EsmMeta?> = _meta.asStateFlow()

    /**
     * Set to true only by submit's callback and never reset here.
     */
    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    init {
        viewModelScope.launch {
            // A failed meta load is ignored, so meta keeps its null value.
            when (val r = repository.esmMeta()) {
                is ApiResult.Success -> _meta.value = r.data
                is ApiResult.Error -> Unit
            }
        }
        refresh()
    }

    fun refresh() {
        // Starts from a fresh ScreenState, so the previous ticket and error are dropped before the
        // request.
        _state.value = ScreenState()
        viewModelScope.launch {
            // On error the new state carries only the message, with no ticket data.
            _state.value = when (val r = repository.esmTicket(ticketId)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> ScreenState(loading = false, error = r.message)
            }
        }
    }

    fun submit(body: EsmResolveBody) {
        act(R.string.esm_resolved, { repository.esmResolve(ticketId, body) }) { _saved.value = true }
    }
}
