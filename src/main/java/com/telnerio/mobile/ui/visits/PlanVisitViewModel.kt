/*
 * Holds the form state for planning a new visit or editing an existing one, and sends it to the
 * repository. Construction starts two coroutines: one loads the visit meta, and the other loads
 * the unfiltered customer list, applies the prefilled customer and, in edit mode, then copies the
 * stored visit into the fields. The screen reads the StateFlows, writes through the setters and
 * search, and calls submit. Submit reads the current field values, raises submitting around the
 * request, and reports through messages and submitted.
 */
package com.telnerio.mobile.ui.visits

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitMeta
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Plans a visit ahead.  Loads the visit meta and the customer list once, searches customers
 * as the user types, then submits and reports success so the caller can pop back.
 *
 * Edit mode: construct with a [visitId] — prefill customer / date / purpose / note from
 * the matching visit.
 */
class PlanVisitViewModel(
    private val repository: Repository,
    private val visitId: String?,
    prefillCustomerId: String?,
    // Initial date; falls back to tomorrow when absent or not a valid ISO date.
    prefillDate: String? = null,
) : ViewModel() {
    /**
     * Stays null when the meta request fails, and nothing retries it.
     */
    private val _meta = MutableStateFlow<VisitMeta?>(null)
    val meta: StateFlow<VisitMeta?> = _meta.asStateFlow()

    private val _customers = MutableStateFlow<List<Customer>>(emptyList())
    val customers: StateFlow<List<Customer>> = _customers.asStateFlow()

    private val _customer = MutableStateFlow<Customer?>(null)
    val customer: StateFlow<Customer?> = _customer.asStateFlow()

    /**
     * LocalDate.parse accepts only the plain ISO date form, so a date-time or malformed prefill
     * also falls back to tomorrow.
     */
    private val _date = MutableStateFlow(prefillDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: LocalDate.now().plusDays(1))
    val date: StateFlow<LocalDate> = _date.asStateFlow()

    private val _purposeId = MutableStateFlow<String?>(null)
    val purposeId: StateFlow<String?> = _purposeId.asStateFlow()

    private val _note = MutableStateFlow("")
    val note: StateFlow<String> = _note.asStateFlow()

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting.asStateFlow()

    /**
     * Set only after a successful save and never reset, so the screen can react to it and leave.
     */
    private val _submitted = MutableStateFlow(false)
    val submitted: StateFlow<Boolean> = _submitted.asStateFlow()

    /**
     * There is no replay, and with a buffer of eight tryEmit does not suspend; messages emitted
     * while nothing collects are dropped.
     */
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    val isEdit: Boolean = visitId != null
    private var searchJob: Job? = null

    init {
        viewModelScope.launch { (repository.visitMeta() as? ApiResult.Success)?.let { _meta.value = it.data } }
        // Customers first, then prefill so the picked customer resolves.  Edit mode loads
        // the visit inside the same coroutine.
        viewModelScope.launch {
            (repository.customers(null) as? ApiResult.Success)?.let { res ->
                _customers.value = res.data
                // A prefilled id that is not in the list leaves no customer selected.
                if (prefillCustomerId != null) _customer.value = res.data.find { it.id == prefillCustomerId }
            }
            // Edit mode: load after the customers so the visit's customer can be matched in the list.
            if (visitId != null) loadVisit(visitId)
        }
    }

    private suspend fun loadVisit(targetId: String) {
        // Fetches all visits and finds the target locally; on error or an unknown id it returns
        // and the form keeps its defaults.
        val visit = (repository.visits() as? ApiResult.Success<List<Visit>>)?.data?.find { it.id == targetId } ?: return
        // take(10) keeps the date part of a date-time value; an absent or unparsable value keeps
        // the current date.
        _date.value = visit.plannedDate?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: _date.value
        _purposeId.value = visit.purposeId
        _note.value = visit.planNote.orEmpty()
        // If the customer is not in the loaded list, a Customer is built from the visit's own
        // fields so the picker still shows it.
        _customer.value = _customers.value.find { it.id == visit.customerId }
            ?: Customer(id = visit.customerId, name = visit.customerName, area = visit.area)
    }

    fun search(q: String) {
        // Cancelling the earlier job during its delay debounces typing, so only a query left
        // unchanged for 350 ms reaches the repository.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(350)
            (repository.customers(q) as? ApiResult.Success)?.let { _customers.value = it.data }
        }
    }

    fun selectCustomer(c: Customer?) { _customer.value = c }
    fun setDate(d: LocalDate) { _date.value = d }
    fun setPurpose(id: String?) { _purposeId.value = id }
    /**
     * Notes longer than 300 characters are cut, not rejected.
     */
    fun setNote(text: String) { _note.value = text.take(300) }

    fun submit() {
        // Ignores a second tap while a request is in flight.
        if (_submitting.value) return
        val customerId = _customer.value?.id ?: run {
            _messages.tryEmit(UiText.Res(R.string.choose_customer))
            return
        }
        // submitting is set before launching, so a tap that arrives before the coroutine runs is
        // still refused.
        _submitting.value = true; viewModelScope.launch {
            // Both paths send the same request, with the date as its ISO yyyy-MM-dd string.
            val result = if (isEdit) {
                repository.updateVisit(
                    visitId ?: return@launch,
                    PlanVisitRequest(customerId, _date.value.toString(), _purposeId.value, _note.value),
                )
            } else {
                repository.planVisit(
                    PlanVisitRequest(customerId, _date.value.toString(), _purposeId.value, _note.value),
                )
            }
            // Cleared before the result is handled, for success and error alike.
            _submitting.value = false
            // An error emits its own message, and submitted stays false so the user can retry.
            when (result) {
                is ApiResult.Success -> { _submitted.value = true; _messages.tryEmit(UiText.Res(R.string.plan_saved)) }
                is ApiResult.Error -> _messages.tryEmit(result.message)
            }
        }
    }
}
