/*
 * Drives an IT ticket form by loading form metadata on creation, then offering debounced
 * knowledge-base suggestions, article viewing, a "solved" shortcut and ticket creation with
 * attachments. Each of these is exposed as a StateFlow for the screen to collect. One-off notices
 * go out through a buffered SharedFlow. The done flow moves from null to a ticket id, or to an
 * empty string, once the user resolves the issue through an article or submits a ticket. The
 * submitting flag blocks overlapping submits and is cleared after an attachment error or a server
 * response.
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
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.ui.components.ScreenState
import com.telnerio.mobile.ui.tickets.readFiles
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Backs the new IT ticket screen: form meta, knowledge-base suggestions and ticket submission. */
class ItNewTicketViewModel(private val repository: Repository) : ViewModel() {

    /**
     * Holds the pending typeahead request so that each new search can cancel the previous one.
     */
    private var searchJob: Job? = null

    // Metadata for the ticket form
    private val _meta = MutableStateFlow(ScreenState<ItMeta>())
    val meta: StateFlow<ScreenState<ItMeta>> = _meta.asStateFlow()

    private val _suggestions = MutableStateFlow<List<ItArticleItem>>(emptyList())
    val suggestions: StateFlow<List<ItArticleItem>> = _suggestions.asStateFlow()

    private val _article = MutableStateFlow<ItArticle?>(null)
    val article: StateFlow<ItArticle?> = _article.asStateFlow()

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    private val _done = MutableStateFlow<String?>(null)
    val done: StateFlow<String?> = _done.asStateFlow()

    /**
     * Lets tryEmit queue up to 8 messages while a collector lags; beyond that tryEmit returns
     * false and the message is dropped.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { loadMeta() }

    fun loadMeta() {
        // Keeps earlier data visible while reloading and clears the previous error.
        _meta.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            _meta.value = when (val r = repository.itMeta()) {
                is ApiResult.Success -> ScreenState(false, data = r.data)
                is ApiResult.Error -> _meta.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** KB typeahead, debounced 500 ms; cleared when both the text and the category are blank. */
    fun search(text: String, categoryId: String?) {
        searchJob?.cancel()
        // A search with blank text but a category still runs; for example, text "" with category
        // "5" sends a request.
        if (text.isBlank() && categoryId.isNullOrBlank()) { _suggestions.value = emptyList(); return }
        searchJob = viewModelScope.launch {
            // Debounce point: a new call within 500 ms cancels this job while it waits, so only
            // the last input reaches the repository.
            delay(500L)
            // Errors are ignored, which leaves the previous suggestions in place.
            when (val r = repository.itKb(text, categoryId)) {
                is ApiResult.Success -> _suggestions.value = r.data
                else -> {}
            }
        }
    }

    fun openArticle(id: String) {
        viewModelScope.launch {
            when (val r = repository.itArticle(id)) {
                is ApiResult.Success -> _article.value = r.data
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }

    fun closeArticle() { _article.value = null }

    fun solved(id: String) {
        viewModelScope.launch {
            repository.itArticleSolved(id)
            _messages.tryEmit(UiText.Res(R.string.it_solved_thanks))
            // Sets done to an empty string instead of an id because no ticket was created; the
            // result of the solved call is not inspected.
            _done.value = ""
        }
    }

    fun submit(context: Context, body: ItNewTicketBody, uris: List<Uri>) {
        // The flag is set synchronously before launching, so two quick calls on the main thread
        // cannot both get past this check.
        if (_submitting.value) return
        _submitting.value = true
        viewModelScope.launch {
            // readFiles returns the attachments and an optional error, and any error stops the
            // submit before the network call.
            val (files, attErr) = readFiles(context, uris)
            if (attErr != null) {
                _messages.tryEmit(attErr)
                _submitting.value = false
                return@launch
            }
            // copy replaces whatever files the body already carried with those just read.
            when (val r = repository.itCreateTicket(body.copy(files = files))) {
                is ApiResult.Success -> {
                    val t = r.data
                    // A missing ticket number is shown as an empty string inside the formatted
                    // message.
                    _messages.tryEmit(if (t.pendingApproval) UiText.Res(R.string.it_sent_approval, listOf(t.number ?: "")) else UiText.Res(R.string.it_sent, listOf(t.number ?: "")))
                    _done.value = t.id ?: ""
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            // Runs after both success and error responses.
            _submitting.value = false
        }
    }
}
