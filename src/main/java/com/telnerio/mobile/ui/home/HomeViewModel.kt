/*
 * Holds the home tab's data as a screen state read from the repository; the UI reads it through
 * the read-only flow, and each refresh runs in the view model's scope.
 */
package com.telnerio.mobile.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(private val repo: Repository) : ViewModel() {

    private val _state = MutableStateFlow(ScreenState<HomeData>())
    val state: StateFlow<ScreenState<HomeData>> = _state.asStateFlow()

    /** Called each time the tab is shown: reloads, keeping what is on screen meanwhile. */
    fun onEnter() = refresh()

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // Success replaces the whole state, so an earlier error is dropped; a failure keeps
            // the data from before and only sets the message.
            _state.value = when (val r = repo.home()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }
}
