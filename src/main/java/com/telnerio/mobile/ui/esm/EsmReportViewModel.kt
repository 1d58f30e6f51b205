/*
 * Holds the state of the service report screen for one ticket visit: the ticket load, the ESM meta
 * lists and a saved flag. Creation starts both loads at once, while refresh reloads only the
 * ticket. submit turns the picked photo Uris into base64 bodies and encodes the signature as PNG.
 * It then posts the report through act and sets saved on success, which the screen watches in
 * order to close.
 */
package com.telnerio.mobile.ui.esm

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.ui.components.ScreenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Service report of one visit: loads the ticket (checklist, visit prefill) and meta, sends the report. */
class EsmReportViewModel(
    private val repository: Repository,
    val ticketId: String,
    val visitId: String,
) : EsmBaseViewModel() {
    private val _state = MutableStateFlow(ScreenState<EsmTicket>())
    val state: StateFlow<ScreenState<EsmTicket>> = _state.asStateFlow()

    /**
     * Stays null when the meta request fails, since the Error branch does nothing; the screen then
     * offers empty option lists.
     */
    private val _meta = MutableStateFlow<EsmMeta?>(null)
    val meta: StateFlow<EsmMeta?> = _meta.asStateFlow()

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    init {
        viewModelScope.launch {
            when (val r = repository.esmMeta()) {
                is ApiResult.Success -> _meta.value = r.data
                is ApiResult.Error -> Unit
            }
        }
        refresh()
    }

    fun refresh() {
        // copy keeps the previous data visible while loading, but the result below replaces the
        // whole state, so an error drops that data.
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            _state.value = when (val r = repository.esmTicket(ticketId)) {
                is ApiResult.Success -> ScreenState(loading = false, data = r.data)
                is ApiResult.Error -> ScreenState(loading = false, error = r.message)
            }
        }
    }

    /** Sends [body] with the [photos] read as base64 and the drawn [signature] (null when none) as PNG. */
    fun submit(context: Context, body: EsmReportBody, photos: List<Uri>, signature: Bitmap?) {
        // Only the application context is kept for the file reads inside the action, not the
        // calling activity.
        val app = context.applicationContext
        act(R.string.esm_report_saved, {
            // Images that cannot be read are skipped, and an empty result is sent as null photos
            // rather than an empty list.
            val files = EsmImages.read(app, photos)
            repository.esmReport(
                ticketId, visitId,
                body.copy(signature = signature?.let(EsmImages::encode), photos = files.ifEmpty { null }),
            )
        }) { _saved.value = true }
    }
}
