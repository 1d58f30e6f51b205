/*
 * Holds the visits screen state: a dated visit list, a summary and a punch status as read-only
 * StateFlows, a busy flag for punching, and a one-shot message stream. refresh starts three
 * separate loads, and each failure leaves the previous value in place. Only a visits failure with
 * an empty list produces a message. The init block, the visits-version collector and syncNow all
 * end in refresh, while punchNow runs the location checks, the punch and a status reload under the
 * busy flag.
 */
package com.telnerio.mobile.ui.visits

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitSummary
import com.telnerio.mobile.ui.attendance.LocationHelper
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class VisitsHubViewModel(private val repository: Repository) : ViewModel() {

    val sync = repository.syncState

    private val _visits = MutableStateFlow<List<Visit>>(emptyList())
    val visits: StateFlow<List<Visit>> = _visits.asStateFlow()
    private val _summary = MutableStateFlow<VisitSummary?>(null)
    val summary: StateFlow<VisitSummary?> = _summary.asStateFlow()
    private val _punch = MutableStateFlow<PunchStatus?>(null)
    val punch: StateFlow<PunchStatus?> = _punch.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /**
     * With no replay and eight buffer slots, tryEmit never suspends, but a message is lost when no
     * collector is active or the buffer is full.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init {
        refresh()
        // Reload whenever the repository reports changed visits (skipping the current version).
        viewModelScope.launch {
            repository.visitsVersion.drop(1).collect {
                refresh()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Visits from PAST_SPAN days back to FUTURE_SPAN days ahead.
            val today = LocalDate.now()
            // With today as day 0, the request spans day -30 to day +45, sent as ISO dates from
            // LocalDate.toString.
            when (val r = repository.visits(today.minusDays(PAST_SPAN).toString(), today.plusDays(FUTURE_SPAN).toString())) {
                is ApiResult.Success -> _visits.value = r.data
                is ApiResult.Error -> if (_visits.value.isEmpty()) _messages.tryEmit(r.message)
            }
        }
        // Each load runs in its own coroutine, so a slow or failing call does not hold back the
        // others.
        viewModelScope.launch {
            when (val r = repository.punchStatus()) {
                is ApiResult.Success -> _punch.value = r.data
                is ApiResult.Error -> Unit
            }
        }
        viewModelScope.launch {
            when (val r = repository.visitSummary()) {
                is ApiResult.Success -> _summary.value = r.data
                is ApiResult.Error -> Unit
            }
        }
    }

    fun message(text: UiText) { _messages.tryEmit(text) }

    fun syncNow() {
        viewModelScope.launch {
            repository.syncNow()
            // syncNow suspends until it returns, so this reload starts only after the sync call
            // has finished.
            refresh()
        }
    }

    fun punchNow(appContext: Context) {
        // The flag is checked and set before launching, so a second call during a running punch
        // returns at once.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                // return@launch still runs the finally block, so the busy flag is cleared on every
                // early exit.
                if (!LocationHelper.isLocationEnabled(appContext)) { _messages.tryEmit(UiText.Res(R.string.location_disabled)); return@launch }
                val fix = LocationHelper.currentLocation(appContext)
                    ?: run { _messages.tryEmit(UiText.Res(R.string.location_unavailable)); return@launch }
                // Accuracy is sent only when the fix reports one and is null otherwise, and the
                // mock-location flag goes along with the coordinates.
                when (val r = repository.punch(PunchRequest(fix.latitude, fix.longitude, fix.accuracy.toDouble().takeIf { fix.hasAccuracy() }, LocationHelper.isMock(fix)))) {
                    is ApiResult.Success -> _messages.tryEmit(r.data.message?.let(UiText::Plain) ?: UiText.Res(R.string.saved))
                    is ApiResult.Error -> _messages.tryEmit(r.message)
                }
                // The status is reloaded even when the punch call failed.
                when (val r = repository.punchStatus()) {
                    is ApiResult.Success -> _punch.value = r.data
                    is ApiResult.Error -> Unit
                }
            } finally {
                _busy.value = false
            }
        }
    }

    companion object {
        private const val PAST_SPAN = 30L
        private const val FUTURE_SPAN = 45L
    }
}
