/*
 * Holds the state of one IT ticket's detail screen and runs its actions against the repository.
 * Loading goes through refresh, which init calls once and every successful reply or action calls
 * again. The busy flag lets reply and the actions routed through act run only one at a time: it is
 * set before the coroutine launches and cleared when it ends. Outcomes reach the UI as one-shot
 * messages, and sent counts successful replies.
 */
package com.telnerio.mobile.ui.it

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.data.model.TicketReplyBody
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.tickets.readFiles
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** One IT ticket's full thread. Every mutation emits a result toast and
 *  re-pulls the detail. */
class ItTicketViewModel(
    private val repository: Repository,
    private val id: String,
) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<ItTicketDetail>())
    val state: StateFlow<ScreenState<ItTicketDetail>> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** Counts successful replies. */
    private val _sent = MutableStateFlow(0)
    val sent: StateFlow<Int> = _sent.asStateFlow()

    /**
     * The extra buffer lets tryEmit succeed without suspending while up to eight messages wait for
     * slow collectors; with no collector at all, each message is dropped.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { refresh() }

    fun refresh() {
        // Mark loading and clear the error, keeping any data already shown.
        _state.value = _state.value.copy(true, null)
        viewModelScope.launch {
            // The Error branch copies the current value after the call returns, so data from an
            // earlier load stays on screen next to the error.
            _state.value = when (val r = repository.itTicket(id)) {
                is ApiResult.Success -> ScreenState(false, null, r.data)
                is ApiResult.Error -> _state.value.copy(false, r.message)
            }
        }
    }

    /** Runs one mutation unless one is already running; on success toasts [ok] and reloads the thread. */
    private fun act(ok: Int, block: suspend () -> ApiResult<Unit>) {
        // The check and the set both happen before launch, so a second call made right after the
        // first is rejected.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            when (val r = block()) {
                is ApiResult.Success -> { _messages.tryEmit(UiText.Res(ok)); refresh() }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            // refresh launches its own coroutine, so busy can drop before the reloaded thread
            // arrives.
            _busy.value = false
        }
    }

    fun reply(context: Context, text: String, uris: List<Uri>) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val (files, fileError) = readFiles(context, uris)
            // A file read failure stops before any network call, and this early return must clear
            // busy itself.
            if (fileError != null) {
                _messages.tryEmit(fileError)
                _busy.value = false
                return@launch
            }
            when (val r = repository.itReply(id, TicketReplyBody(text, files))) {
                is ApiResult.Success -> {
                    _messages.tryEmit(UiText.Res(R.string.ticket_reply_sent))
                    // A StateFlow skips equal values, so a counter keeps every success observable:
                    // 0, then 1, then 2.
                    _sent.value = _sent.value + 1
                    refresh()
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            _busy.value = false
        }
    }

    fun rate(stars: Int, comment: String?) =
        act(R.string.ticket_rated) { repository.itRate(id, stars, comment) }

    fun reopen(reason: String) =
        act(R.string.ticket_reopened) { repository.itReopen(id, reason) }

    fun close() = act(R.string.it_closed) { repository.itClose(id) }

    fun cancel() = act(R.string.it_cancelled) { repository.itCancel(id, null) }

    fun approve(note: String?) =
        act(R.string.it_approved) { repository.itApprove(id, note) }

    fun reject(note: String) =
        act(R.string.it_rejected) { repository.itReject(id, note) }
}
