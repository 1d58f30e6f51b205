/*
 * Holds the state of one ESM ticket screen. It loads the ticket by id into a ScreenState flow,
 * loads reference metadata once, and reloads the ticket whenever the repository's esmVersion flow
 * emits after its first value. Each user action (visits, check-ins, status, parts, comments,
 * closing, photos) wraps a repository call in act from EsmBaseViewModel, together with a string
 * resource. Check-ins attach the device coordinates when permission and location services allow
 * it.
 */
package com.telnerio.mobile.ui.esm

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.EsmFilesBody
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmPartBody
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class EsmTicketViewModel(
    private val repository: Repository,
    val id: String,
) : EsmBaseViewModel() {

    private val _state = MutableStateFlow(ScreenState<EsmTicket>())
    val state: StateFlow<ScreenState<EsmTicket>> = _state.asStateFlow()
    // ESM reference data.
    private val _meta = MutableStateFlow<EsmMeta?>(null)
    val meta: StateFlow<EsmMeta?> = _meta.asStateFlow()

    init {
        refresh()
        viewModelScope.launch {
            val res = repository.esmMeta()
            // The metadata is requested once. On error it stays null, and nothing retries.
            if (res is ApiResult.Success) _meta.value = res.data
        }
        // Any change: refresh the card.
        viewModelScope.launch {
            // drop(1) skips the first emission. Subscribing therefore does not start a second load
            // alongside the refresh already launched in init.
            repository.esmVersion.drop(1).collect { refresh() }
        }
    }

    fun refresh() {
        // Loading is shown only before any ticket has arrived. A reload keeps the old card visible
        // while it clears the previous error.
        _state.value = _state.value.copy(loading = _state.value.data == null, error = null)
        viewModelScope.launch {
            // Success replaces the whole state, which discards any earlier error. An error keeps
            // the current data and only sets the message. The state is read again after the call
            // returns, so it sees any updates made in the meantime.
            _state.value = when (val res = repository.esmTicket(id)) {
                is ApiResult.Success -> ScreenState(loading = false, data = res.data)
                is ApiResult.Error -> _state.value.copy(loading = false, error = res.message)
            }
        }
    }

    // Geolocation at the moment of the action. null means no coordinates.
    private suspend fun location(context: Context): Pair<Double?, Double?> {
        // Without permission or with location turned off, the result is (null, null) rather than a
        // failure. The check-in still proceeds without coordinates.
        if (!LocationHelper.hasPermission(context) || !LocationHelper.isLocationEnabled(context)) {
            return null to null
        }
        val loc = LocationHelper.currentLocation(context) ?: return null to null
        return loc.latitude to loc.longitude
    }

    /** "Depart/arrive": plan the visit and immediately mark arrival. */
    fun startVisit(context: Context) {
        act(R.string.esm_arrived, {
            val plan = repository.esmPlanVisit(id)
            // A planning error is returned unchanged, and no check-in is attempted.
            when (plan) {
                is ApiResult.Error -> plan
                is ApiResult.Success -> {
                    val visitId = plan.data.id.orEmpty()
                    val (lat, lon) = location(context.applicationContext)
                    val arrived = repository.esmCheckIn(visitId, lat, lon)
                    // On success the result is the new visit id. If the check-in fails, its error
                    // is returned even though the visit was already planned.
                    if (arrived is ApiResult.Error) arrived else ApiResult.Success(visitId)
                }
            }
        })
    }

    /** Arrived at an existing visit. */
    fun checkIn(context: Context, visitId: String) {
        act(R.string.esm_arrived, {
            val (lat, lon) = location(context.applicationContext)
            repository.esmCheckIn(visitId, lat, lon)
        })
    }

    fun cancelVisit(visitId: String) {
        act(R.string.esm_saved, { repository.esmCancelVisit(visitId) })
    }

    fun setStatus(status: String, reason: String?) {
        act(R.string.esm_saved, { repository.esmStatus(id, status, reason) })
    }

    fun addPart(partId: String?, name: String?, qty: Double, serial: String?, visitId: String?) {
        act(R.string.esm_saved, {
            repository.esmAddPart(id, EsmPartBody(partId, name, qty, serial, visitId))
        })
    }

    fun deletePart(partId: String) {
        act(R.string.esm_saved, { repository.esmDeletePart(partId) })
    }

    fun comment(text: String) {
        // Comment is the only action here that passes a trailing block to act. That block calls
        // refresh.
        act(R.string.esm_saved, { repository.esmComment(id, text) }) { refresh() }
    }

    /** "Close ticket". */
    fun close() {
        act(R.string.esm_closed, { repository.esmClose(id) })
    }

    /** Photos from the phone, optionally linked to a visit. */
    fun addPhotos(context: Context, uris: List<Uri>, visitId: String?) {
        act(R.string.esm_photos_added, {
            val photos = EsmImages.read(context, uris)
            // When no photos could be read, the action reports success without calling the
            // repository.
            if (photos.isEmpty()) ApiResult.Success(Unit)
            else repository.esmFiles(id, EsmFilesBody(photos, visitId))
        })
    }
}
