/*
 * Loads one equipment record by id into a ScreenState, fetches ESM metadata once and creates
 * tickets for that equipment. Ticket creation goes through act from the base class, so it shares
 * the busy flag and result messages. A created ticket's id is sent on created for the screen to
 * react to.
 */
package com.telnerio.mobile.ui.esm

import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmNewTicketBody
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Equipment detail plus ticket creation for that equipment. */
class EsmEquipmentViewModel(
    private val repository: Repository,
    private val id: String,
) : EsmBaseViewModel() {

    private val _state = MutableStateFlow(ScreenState<EsmEquipment>())
    val state: StateFlow<ScreenState<EsmEquipment>> = _state.asStateFlow()

    private val _meta = MutableStateFlow<EsmMeta?>(null)
    val meta: StateFlow<EsmMeta?> = _meta.asStateFlow()

    private val _created = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val created: SharedFlow<String> = _created.asSharedFlow()

    init {
        refresh()
        viewModelScope.launch {
            // If fetching the metadata fails, the failure is silently ignored and meta stays null.
            val m = repository.esmMeta()
            if (m is ApiResult.Success) _meta.value = m.data
        }
    }

    fun refresh() {
        // Keeps the current data while loading, so it can stay visible during a refresh.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            // Success replaces the whole state, which drops any old error. Failure keeps the
            // previous data and sets the error.
            _state.value = when (val r = repository.esmEquipment(id)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = r.message)
            }
        }
    }

    fun create(title: String, description: String?, priority: String, down: Boolean) {
        // On success the esm_created message is shown, and the ticket id is emitted on created
        // only when the response has one.
        act(
            ok = R.string.esm_created,
            block = {
                repository.esmCreateTicket(
                    EsmNewTicketBody(
                        equipmentId = id,
                        title = title,
                        description = description,
                        priority = priority,
                        equipmentDown = down,
                    )
                )
            },
            onOk = { r -> r.id?.let { _created.tryEmit(it) } },
        )
    }
}
