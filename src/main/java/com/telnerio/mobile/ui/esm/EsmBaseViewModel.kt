/*
 * Gives ESM view models a shared busy flag and a message stream. It also provides act, which runs
 * a suspend call that returns ApiResult, turns the outcome into a UiText message and passes
 * successful data to a callback. Subclasses route mutations through act, and screens collect busy
 * and messages.
 */
package com.telnerio.mobile.ui.esm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.UiText
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Shared plumbing for ESM view models (busy flag + message emission). */
abstract class EsmBaseViewModel : ViewModel() {

    protected val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /**
     * tryEmit never suspends. With no collector a message is dropped, and a collector can fall up
     * to 8 messages behind before later ones are dropped.
     */
    protected val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    fun message(text: UiText) {
        _messages.tryEmit(text)
    }

    /** Runs a mutation, flips busy, emits the result message, invokes [onOk]. */
    protected fun <T> act(
        ok: Int?,
        block: suspend () -> ApiResult<T>,
        onOk: (T) -> Unit = {},
    ) {
        // A call made while another is running is ignored, not queued.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                val result = block()
                when (result) {
                    is ApiResult.Success -> {
                        ok?.let { _messages.tryEmit(UiText.Res(it)) }
                        onOk(result.data)
                    }
                    is ApiResult.Error -> _messages.tryEmit(result.message)
                }
            } finally {
                // Runs even if block throws, so busy cannot stay stuck at true.
                _busy.value = false
            }
        }
    }
}
