package com.telnerio.mobile.ui.visits

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.VisitLocationRequest
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.mobile.ui.components.ScreenState
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/** Visit planner, follow-ups, history and customers (VisitsScreen): loads, starts and cancels visits. */
class VisitsViewModel(private val repository: Repository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<VisitsData>())
    val state: StateFlow<ScreenState<VisitsData>> = _state.asStateFlow()
    private val _customers = MutableStateFlow(ScreenState<List<Customer>>())
    val customers: StateFlow<ScreenState<List<Customer>>> = _customers.asStateFlow()
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()
    private var searchJob: Job? = null

    init {
        refresh()
        loadCustomers()
        viewModelScope.launch { repository.visitsVersion.drop(1).collect { refresh(); loadCustomers() } }
    }

    fun refresh() {
        viewModelScope.launch {
            val meta = (repository.visitMeta() as? ApiResult.Success)?.data
            when (val r = fetchVisitsWindow(repository, LocalDate.now())) {
                is ApiResult.Success -> _state.value = ScreenState(loading = false, data = VisitsData(r.data, meta ?: VisitMeta()))
                is ApiResult.Error -> _state.value = _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun loadCustomers() {
        viewModelScope.launch {
            when (val r = repository.customers(_query.value)) {
                is ApiResult.Success -> _customers.value = ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _customers.value = _customers.value.copy(loading = false, error = r.message)
            }
        }
    }

    /** Searches after the text has rested for 350 ms, as PlanVisitViewModel.search does. */
    fun setQuery(q: String) {
        _query.value = q
        searchJob?.cancel()
        searchJob = viewModelScope.launch { delay(350); loadCustomers() }
    }

    fun checkIn(appContext: Context, visitId: String) =
        start(appContext) { repository.checkIn(visitId, it) }

    fun startUnplanned(appContext: Context, customerId: String, purposeId: String?) =
        start(appContext) {
            repository.startUnplanned(UnplannedVisitRequest(customerId = customerId, purposeId = purposeId,
                latitude = it.latitude, longitude = it.longitude, accuracyMeters = it.accuracyMeters, isMock = it.isMock))
        }

    /** A blank reason is sent as an empty text (the reason is optional in the dialog). */
    fun cancel(id: String, reason: String?) {
        viewModelScope.launch {
            when (val r = repository.cancelVisit(id, reason.orEmpty())) {
                is ApiResult.Success -> _messages.tryEmit(UiText.Res(R.string.saved))
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }

    fun message(text: UiText) { _messages.tryEmit(text) }

    // busy covers the location fix and the call, so the cards cannot start a second visit meanwhile.
    private fun start(appContext: Context, call: suspend (VisitLocationRequest) -> ApiResult<CheckInResponse>) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                val fix = LocationHelper.currentLocation(appContext)
                    ?: run { _messages.tryEmit(UiText.Res(R.string.location_unavailable)); return@launch }
                val at = VisitLocationRequest(fix.latitude, fix.longitude,
                    fix.accuracy.toDouble().takeIf { fix.hasAccuracy() }, LocationHelper.isMock(fix))
                when (val r = call(at)) {
                    is ApiResult.Success -> _messages.tryEmit(r.data.message?.let(UiText::Plain) ?: UiText.Res(R.string.saved))
                    is ApiResult.Error -> _messages.tryEmit(r.message)
                }
            } finally {
                _busy.value = false
            }
        }
    }
}
