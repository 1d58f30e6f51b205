package com.telnerio.mobile.ui.esm

import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** ESM tasks: list + "done" toggle + equipment lookup by code. */
class EsmTasksViewModel(private val repository: Repository) : EsmBaseViewModel() {
    private val _state = MutableStateFlow(ScreenState<List<EsmTask>>())
    val state: StateFlow<ScreenState<List<EsmTask>>> = _state.asStateFlow()

    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done.asStateFlow()

    /** One-time event: id of the equipment found by code. */
    private val _found = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val found: SharedFlow<String> = _found.asSharedFlow()

    private var job: Job? = null

    init {
        refresh()
        // The first value is skipped because the refresh above already loads the list. Only later
        // version changes reload it.
        viewModelScope.launch { repository.esmVersion.drop(1).collect { refresh() } }
    }

    fun setDone(value: Boolean) {
        _done.value = value
        refresh()
    }

    fun refresh() {
        _state.value = _state.value.copy(loading = true, error = null)
        // A load still running is cancelled, so only the latest filter's list lands.
        job?.cancel()
        job = viewModelScope.launch {
            // The filter is read when the request starts. On error the previous list is kept and
            // only the error is set. On success everything is replaced.
            _state.value = when (val r = repository.esmTasks(_done.value)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** Looks up equipment by code; the id of the found one goes to [found]. */
    fun find(code: String) {
        // An empty id emits nothing, so no navigation event fires.
        act(null, { repository.esmScan(code.trim()) }) { eq ->
            eq.id?.let { _found.tryEmit(it) }
        }
    }
}
