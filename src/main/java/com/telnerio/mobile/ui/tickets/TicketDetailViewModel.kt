package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.data.model.TicketReplyBody
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** One help-desk ticket with its conversation; every action toasts its result and reloads. */
class TicketDetailViewModel(
    private val repository: Repository,
    private val id: String,
) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<TicketDetail>())
    val state: StateFlow<ScreenState<TicketDetail>> = _state.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** Counts successful replies; the screen clears the reply box and files on each change. */
    private val _sent = MutableStateFlow(0)
    val sent: StateFlow<Int> = _sent.asStateFlow()

    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { reload() }

    fun reload() {
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            _state.value = when (val r = repository.ticket(id)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** Runs one action unless one is running; on success toasts [ok] and reloads. */
    private fun act(ok: Int, block: suspend () -> ApiResult<Unit>) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            when (val r = block()) {
                is ApiResult.Success -> { _messages.tryEmit(UiText.Res(ok)); reload() }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            _busy.value = false
        }
    }

    fun reply(text: String, files: List<Uri>, context: Context) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val (bodies, fileError) = readFiles(context, files)
            if (fileError != null) {
                _messages.tryEmit(fileError)
            } else when (val r = repository.replyTicket(id, TicketReplyBody(text.trim(), bodies))) {
                is ApiResult.Success -> {
                    _messages.tryEmit(UiText.Res(R.string.ticket_reply_sent))
                    _sent.value = _sent.value + 1
                    reload()
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            _busy.value = false
        }
    }

    fun rate(stars: Int, comment: String) =
        act(R.string.ticket_rated) { repository.rateTicket(id, stars, comment) }

    fun reopen(reason: String) =
        act(R.string.ticket_reopened) { repository.reopenTicket(id, reason) }

    fun withdraw() = act(R.string.ticket_withdrawn) { repository.withdrawTicket(id) }
}
