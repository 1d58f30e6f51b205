/*
 * Holds today's punch status, the attendance days of one selected month, a busy flag for a punch
 * in progress and a stream of one-off messages for the screen. refresh runs on creation and after
 * each punch. It starts two independent loads in viewModelScope whose results land in the punch
 * and days flows. shiftMonth changes the month before loading it, and loadMonth drops any answer
 * for a month that is no longer selected. punch gets a location fix through LocationHelper, sends
 * it, reports the outcome as a message and then reloads both parts.
 */
package com.telnerio.mobile.ui.attendance

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.AttendanceDay
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.ui.components.ScreenState
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Today's punch state, the punch itself and the attendance of one month. */
class AttendanceViewModel(private val repository: Repository) : ViewModel() {

    private val _punch = MutableStateFlow(ScreenState<PunchStatus>())
    val punch: StateFlow<ScreenState<PunchStatus>> = _punch.asStateFlow()
    /**
     * True while a punch is in flight; punch() checks it and sets it to refuse a second tap until
     * its finally block clears it.
     */
    private val _punching = MutableStateFlow(false)
    val punching: StateFlow<Boolean> = _punching.asStateFlow()
    /**
     * Starts at the device's current month; loadMonth compares against it to discard stale
     * answers.
     */
    private val _month = MutableStateFlow(YearMonth.now())
    val month: StateFlow<YearMonth> = _month.asStateFlow()
    private val _days = MutableStateFlow(ScreenState<List<AttendanceDay>>())
    val days: StateFlow<ScreenState<List<AttendanceDay>>> = _days.asStateFlow()
    /**
     * Has no replay, so messages emitted while nothing collects are lost; up to 8 can wait for a
     * slow collector.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init { refresh() }

    fun refresh() {
        loadPunch()
        loadMonth()
    }

    /**
     * The Boolean from tryEmit is ignored, so a message is dropped when the buffer is full.
     */
    fun message(text: UiText) { _messages.tryEmit(text) }

    /** Moves the month view by [delta] months and loads it. */
    fun shiftMonth(delta: Long) {
        // plusMonths carries across years, so December plus 1 becomes January of the next year,
        // and a negative delta moves back.
        _month.value = _month.value.plusMonths(delta)
        loadMonth()
    }

    private fun loadPunch() {
        viewModelScope.launch {
            // Keeps the previous data while loading; only the old error is cleared.
            _punch.value = _punch.value.copy(loading = true, error = null)
            // On error the old status stays and only the error is added, so StateContent, which
            // prefers data over error, keeps showing the last status.
            _punch.value = when (val r = repository.punchStatus()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _punch.value.copy(loading = false, error = r.message)
            }
        }
    }

    private fun loadMonth() {
        // Captured before launching so the check after the request can tell whether the user moved
        // on.
        val m = _month.value
        viewModelScope.launch {
            _days.value = _days.value.copy(loading = true, error = null)
            val r = repository.attendance(m.year, m.monthValue)
            // A slower answer for a month the user has already left is dropped.
            if (m != _month.value) return@launch
            // Unlike loadPunch, an error here drops the old days too, so the screen shows the
            // error with retry.
            _days.value = when (r) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> ScreenState(loading = false, error = r.message)
            }
        }
    }

    /** Punches with the current fix; permission and location services are checked by the screen. */
    fun punch(appContext: Context) {
        // The check and the set both happen synchronously on the caller's thread, before the
        // coroutine starts.
        if (_punching.value) return
        _punching.value = true
        viewModelScope.launch {
            try {
                // A null fix ends the punch with a message; the return still passes through
                // finally, so punching is cleared.
                val fix = LocationHelper.currentLocation(appContext)
                    ?: run { _messages.tryEmit(UiText.Res(R.string.location_unavailable)); return@launch }
                // Accuracy is sent only when the fix has one, otherwise null.
                val body = PunchRequest(fix.latitude, fix.longitude, fix.accuracy.toDouble().takeIf { fix.hasAccuracy() }, LocationHelper.isMock(fix))
                when (val r = repository.punch(body)) {
                    is ApiResult.Success -> _messages.tryEmit(r.data.message?.let(UiText::Plain) ?: UiText.Res(R.string.saved))
                    is ApiResult.Error -> _messages.tryEmit(r.message)
                }
                // Runs after both success and error, so the status and month reflect the server's
                // current view.
                refresh()
            } finally {
                // Runs on every exit, including the early return and cancellation.
                _punching.value = false
            }
        }
    }
}
