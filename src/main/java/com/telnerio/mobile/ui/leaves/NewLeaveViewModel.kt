/*
 * Backs the new-leave form. The state lives in separate flows: leave types, substitutes, the form,
 * a server preview with its own error and loading flags, and the submit progress and result. Every
 * form change goes through updateForm, which stores the new form and then requests a fresh
 * preview. The preview replaces any request still running for an older form. submit sends a
 * snapshot of the form once it is valid and flips submitted on success.
 */
package com.telnerio.mobile.ui.leaves

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.Substitute
import com.telnerio.mobile.ui.components.ScreenState
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Day types offered by the form, sent as they are. */
val DAY_TYPES = listOf("full", "half", "quarter")

/**
 * Dates stay LocalDate while editing and become ISO strings only when they are sent.
 */
data class LeaveForm(
    val leaveTypeId: String = "",
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val dayType: String = DAY_TYPES.first(),
    val substituteEmployeeId: String = "",
) {
    // Both dates must be set and the end may not come before the start; a one-day leave (start
    // equal to end) is valid.
    fun isValid(): Boolean =
        leaveTypeId.isNotBlank() && startDate != null && endDate != null && !endDate.isBefore(startDate)
}

/** One model for the form and its pieces: loading, editing, live preview, submit. */
class NewLeaveViewModel(
    private val repository: Repository,
    prefillStart: String,
    prefillEnd: String,
    prefillSubstitute: String,
) : ViewModel() {
    private val _types = MutableStateFlow(ScreenState<List<LeaveType>>())
    val types: StateFlow<ScreenState<List<LeaveType>>> = _types.asStateFlow()
    private val _substitutes = MutableStateFlow<List<Substitute>>(emptyList())
    val substitutes: StateFlow<List<Substitute>> = _substitutes.asStateFlow()
    /**
     * The prefill strings are parsed as ISO dates. An unparsable start or end leaves that date
     * unset, and the substitute id is kept as given.
     */
    private val _form = MutableStateFlow(
        LeaveForm(
            startDate = parseDate(prefillStart),
            endDate = parseDate(prefillEnd),
            substituteEmployeeId = prefillSubstitute,
        )
    )
    val form: StateFlow<LeaveForm> = _form.asStateFlow()
    private val _preview = MutableStateFlow<LeavePreview?>(null)
    val preview: StateFlow<LeavePreview?> = _preview.asStateFlow()
    private val _previewError = MutableStateFlow<UiText?>(null)
    val previewError: StateFlow<UiText?> = _previewError.asStateFlow()
    private val _previewLoading = MutableStateFlow(false)
    val previewLoading: StateFlow<Boolean> = _previewLoading.asStateFlow()
    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()
    /**
     * Becomes true after a successful submit and is never reset in this model.
     */
    private val _submitted = MutableStateFlow(false)
    val submitted: StateFlow<Boolean> = _submitted.asStateFlow()
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    /**
     * The running preview request, kept so that a newer form change can cancel it.
     */
    private var previewJob: Job? = null

    init { loadTypes() }

    /**
     * Types and substitutes load in two parallel coroutines. A types failure shows an error with
     * retry, while a substitutes failure is ignored.
     */
    fun loadTypes() {
        viewModelScope.launch {
            _types.value = _types.value.copy(loading = true, error = null)
            _types.value = when (val r = repository.leaveTypes()) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _types.value.copy(loading = false, error = r.message)
            }
        }
        viewModelScope.launch {
            // Without substitutes the form still works; the picker stays empty.
            (repository.leaveSubstitutes() as? ApiResult.Success)?.let { _substitutes.value = it.data }
        }
    }

    fun retryLoad() = loadTypes()

    /**
     * Every edit, even one that leaves the form unchanged, clears the old preview and requests a
     * new one.
     */
    fun updateForm(change: (LeaveForm) -> LeaveForm) {
        _form.value = change(_form.value)
        refreshPreview()
    }

    fun setType(id: String) = updateForm { it.copy(leaveTypeId = id) }
    /**
     * Does exactly what setType does.
     */
    fun pickType(id: String) = setType(id)
    fun setStart(date: LocalDate) = updateForm { it.copy(startDate = date) }
    fun setEnd(date: LocalDate) = updateForm { it.copy(endDate = date) }
    fun setSubstitute(id: String) = updateForm { it.copy(substituteEmployeeId = id) }

    /** Asks the server for days, balance, plan match and conflicts once type and both dates are set. */
    private fun refreshPreview() {
        // Cancels the request made for the previous form, so its answer is not shown for this one.
        previewJob?.cancel()
        val f = _form.value
        val start = f.startDate
        val end = f.endDate
        // The old preview, error and spinner are cleared first, so an incomplete or invalid form
        // shows none of them.
        _preview.value = null
        _previewError.value = null
        _previewLoading.value = false
        // Until the type and both dates are set, no request is made and the preview stays empty.
        if (f.leaveTypeId.isBlank() || start == null || end == null) return
        // An end before the start gets a local error and no server call. For example, an end one
        // day before the start shows end_before_start.
        if (end.isBefore(start)) {
            _previewError.value = UiText.Res(R.string.end_before_start)
            return
        }
        _previewLoading.value = true
        previewJob = viewModelScope.launch {
            // LocalDate.toString gives ISO yyyy-MM-dd strings, and a blank substitute id is sent
            // as null.
            val r = repository.leavePreview(f.leaveTypeId, start.toString(), end.toString(), f.substituteEmployeeId.ifBlank { null }, f.dayType)
            when (r) {
                is ApiResult.Success -> _preview.value = r.data
                is ApiResult.Error -> _previewError.value = r.message
            }
            // The spinner stops after either outcome.
            _previewLoading.value = false
        }
    }

    fun submit(reason: String) {
        val f = _form.value
        // An invalid form or a submit already in progress returns at once, so a double tap sends
        // only one request.
        if (!f.isValid() || _submitting.value) return
        // The flag is set before launching, so a second call made before the coroutine starts is
        // already refused.
        _submitting.value = true
        viewModelScope.launch {
            // This uses the snapshot taken at the call; edits made while the request runs are not
            // part of it.
            val r = repository.createLeave(
                f.leaveTypeId, f.startDate.toString(), f.endDate.toString(), reason,
                f.substituteEmployeeId.ifBlank { null }, f.dayType,
            )
            when (r) {
                is ApiResult.Success -> {
                    _messages.tryEmit(UiText.Res(R.string.leave_submitted))
                    _submitted.value = true
                }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
            // Cleared after either outcome, so a failed submit can be tried again.
            _submitting.value = false
        }
    }

    /**
     * Accepts only ISO yyyy-MM-dd text; anything else, an empty string included, gives null.
     */
    private fun parseDate(s: String): LocalDate? = runCatching { LocalDate.parse(s) }.getOrNull()
}
