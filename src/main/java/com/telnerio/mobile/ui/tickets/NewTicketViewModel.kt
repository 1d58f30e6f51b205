package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.NewTicketBody
import com.telnerio.mobile.data.model.TicketFaq
import com.telnerio.mobile.data.model.TicketMeta
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Backs the new-ticket form: categories and levels, FAQ suggestions, "solved" and creation. */
class NewTicketViewModel(private val repository: Repository) : ViewModel() {

    private var searchJob: Job? = null

    private val _meta = MutableStateFlow(ScreenState<TicketMeta>())
    val meta: StateFlow<ScreenState<TicketMeta>> = _meta.asStateFlow()

    private val _faq = MutableStateFlow<List<TicketFaq>>(emptyList())
    val faq: StateFlow<List<TicketFaq>> = _faq.asStateFlow()

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /** null while the form is open; "" = go back; otherwise the created ticket's id. */
    private val _done = MutableStateFlow<String?>(null)
    val done: StateFlow<String?> = _done.asStateFlow()

    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { loadMeta() }

    fun loadMeta() {
        _meta.value = _meta.value.copy(loading = true, error = null)
        viewModelScope.launch {
            _meta.value = when (val r = repository.ticketMeta()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _meta.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** FAQ for a category alone. */
    fun loadFaq(categoryId: String?) = search("", categoryId, true)

    /**
     * FAQ suggestions for the subject and category. Typing is debounced 400 ms so only the last
     * text of a burst is asked; [immediate] (a category pick) asks at once. Blank text and no
     * category clear the list.
     */
    fun search(q: String, categoryId: String?, immediate: Boolean = false) {
        searchJob?.cancel()
        val cat = categoryId?.ifBlank { null }
        if (q.isBlank() && cat == null) { _faq.value = emptyList(); return }
        searchJob = viewModelScope.launch {
            if (!immediate) delay(400L)
            // On failure the previous suggestions stay.
            val r = repository.ticketFaq(q.trim().ifBlank { null }, cat)
            if (r is ApiResult.Success) _faq.value = r.data
        }
    }

    /** The FAQ article answered the question: record it and leave the form without a ticket. */
    fun solved(id: String) {
        viewModelScope.launch {
            when (val r = repository.ticketFaqSolved(id)) {
                is ApiResult.Success -> {
                    _messages.tryEmit(UiText.Res(R.string.ticket_solved_thanks))
                    _done.value = ""
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }

    /**
     * Reads the picked files and creates the ticket. The new-ticket form sends an urgency level,
     * the category form a priority and the last FAQ article opened.
     */
    fun create(
        categoryId: String,
        urgency: String?,
        subject: String,
        body: String,
        files: List<Uri>,
        context: Context,
        priority: String? = null,
        faqId: String? = null,
    ) {
        if (_submitting.value) return
        _submitting.value = true
        viewModelScope.launch {
            val (bodies, fileError) = readFiles(context, files)
            if (fileError != null) {
                _messages.tryEmit(fileError)
            } else {
                val ticket = NewTicketBody(
                    categoryId = categoryId.ifBlank { null },
                    urgencyId = urgency?.ifBlank { null },
                    priority = priority?.ifBlank { null },
                    subject = subject.trim(),
                    description = body.trim(),
                    faqId = faqId,
                    files = bodies,
                )
                when (val r = repository.createTicket(ticket)) {
                    is ApiResult.Success -> _done.value = r.data.id ?: ""
                    is ApiResult.Error -> _messages.tryEmit(r.message)
                }
            }
            _submitting.value = false
        }
    }
}
