/*
 * Backs an IT knowledge-base screen: search results go to state and one opened article goes to
 * article. Each search cancels the one before it, so only the newest query writes results.
 */
package com.telnerio.mobile.ui.it

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ItKbViewModel(private val repository: Repository) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<List<ItArticleItem>>())
    val state: StateFlow<ScreenState<List<ItArticleItem>>> = _state.asStateFlow()

    private val _article = MutableStateFlow<ItArticle?>(null)
    val article: StateFlow<ItArticle?> = _article.asStateFlow()

    /**
     * Current search coroutine, kept so the next search can cancel it.
     */
    private var job: Job? = null

    /**
     * Runs an empty-query search as soon as the view model is created.
     */
    init { search("") }

    /** Searches the IT knowledge base, cancelling any search still
     *  running. With [debounce] it waits 400 ms before querying. */
    fun search(q: String, debounce: Boolean = false) {
        job?.cancel()
        job = viewModelScope.launch {
            if (debounce) delay(400)
            // Loading is set only after the delay, so a debounced search cancelled by a newer call
            // never sets loading.
            _state.value = _state.value.copy(loading = true, error = null)
            _state.value = when (val r = repository.itKb(q, null)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun open(id: String) {
        viewModelScope.launch {
            (repository.itArticle(id) as? ApiResult.Success)?.let { _article.value = it.data }
        }
    }

    fun close() { _article.value = null }
}
