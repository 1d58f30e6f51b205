package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmNewTicketBody
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.NotificationItem
import com.telnerio.mobile.data.model.ReviewItem
import com.telnerio.mobile.data.model.TrainingItem
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitLocationRequest
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

class Repository(internal val client: ApiClient, private val store: OfflineStore?) {

    suspend fun checkIn(id: String, body: VisitLocationRequest): ApiResult<CheckInResponse> =
        submit("visit.checkin", id, null, body,
            str(R.string.sync_label_start, visitName(id)),
            { element -> client.gson.fromJson(element, CheckInResponse::class.java) },
            { updateVisit(id) { it.copy(status = "Planned") } },
            { updateVisit(id) { it.copy(status = "CheckedIn", checkIn = HrFormat.time(HrFormat.nowMillis())) } }
        )

    suspend fun startUnplanned(body: UnplannedVisitRequest): ApiResult<CheckInResponse> {
        // An open plan for this customer due today or earlier is started instead of a new visit.
        val merged = store?.visits?.firstOrNull {
            it.customerId == body.customerId && it.status == "Planned" &&
                (it.plannedDate ?: "") <= today()
        }
        // A local id is made only when no open plan matched, so offline!! below never throws.
        val offline = if (merged == null) "local-${UUID.randomUUID()}" else null
        val id = merged?.id ?: offline!!
        // The current customer name wins over the plan's stored copy; an empty name is used if
        // neither is known.
        val name = customerName(body.customerId) ?: merged?.customerName ?: ""
        return submit("visit.unplanned", null, offline, body,
            str(R.string.sync_label_start, name),
            { element -> client.gson.fromJson(element, CheckInResponse::class.java) },
            { updateVisit(id) { it.copy(status = "Planned") } },
            {
                // Without an offline store there is no local list to change.
                val store = store ?: return@submit
                val change: (Visit) -> Visit = {
                    it.copy(status = "CheckedIn", checkIn = HrFormat.time(HrFormat.nowMillis()))
                }
                // A matched plan is updated in place rather than added again, so the customer
                // never gets two rows for one visit.
                if (merged != null) {
                    updateVisit(id, change)
                } else {
                    val customer = store.customers.firstOrNull { it.id == body.customerId }
                    // The new row is built with the local id so later updates to it can find it by
                    // that id.
                    val started = change(
                        Visit(
                            id, body.customerId, name,
                            customer?.typeName, customer?.area,
                            today(), body.purposeId,
                            purposeName(body.purposeId), null, true
                        )
                    )
                    store.editVisits { it + started }
                }
            }
        )
    }

    suspend fun checkOut(id: String, body: CheckOutRequest): ApiResult<Unit> =
        submit("visit.checkout", id, null, body,
            str(R.string.sync_label_end, visitName(id)),
            { Unit },
            {},
            {
                // Null when meta is not loaded or no outcome has this code.
                val resultText = store?.meta?.outcomes?.firstOrNull { it.code == body.outcome }?.text
                updateVisit(id) { it.copy(status = "Completed", outcome = body.outcome, result = resultText) }
            }
        )

    suspend fun notifications(): ApiResult<List<NotificationItem>> {
        return call { it.notifications() }
    }

    suspend fun unreadCount(): ApiResult<Int> =
        when (val r = call { it.unreadCount() }) {
            is ApiResult.Success -> ApiResult.Success(r.data.count)
            is ApiResult.Error -> r
        }

    suspend fun markRead(id: String) = callUnit { it.markRead(id) }
    suspend fun markAllRead() = callUnit { it.markAllRead() }

    /* ------------------------------------------------------------------ */
    /* Reviews                                                             */
    /* ------------------------------------------------------------------ */

    suspend fun reviews(): ApiResult<List<ReviewItem>> {
        return call { it.reviews() }
    }

    /* ------------------------------------------------------------------ */
    /* Trainings                                                           */
    /* ------------------------------------------------------------------ */

    suspend fun trainings(): ApiResult<List<TrainingItem>> {
        return call { it.trainings() }
    }
    private var cachedEsmMeta: EsmMeta? = null

    private val _esmVersion = MutableStateFlow(0)

    /** Bumps the ESM version after a successful ESM write. */
    private fun <T : Any> esmChanged(result: ApiResult<T>): ApiResult<T> {
        // Failed writes leave the version unchanged.
        if (result is ApiResult.Success) _esmVersion.value = _esmVersion.value + 1
        return result
    }

    suspend fun esmMeta(): ApiResult<EsmMeta> =
        cachedEsmMeta?.let { ApiResult.Success(it) } ?: call { it.esmMeta() }.also { if (it is ApiResult.Success) cachedEsmMeta = it.data }

    suspend fun esmTasks(done: Boolean = false): ApiResult<List<EsmTask>> {
        return call { it.esmTasks(done) }
    }

    suspend fun esmTicket(id: String): ApiResult<EsmTicket> {
        return call { it.esmTicket(id) }
    }

    suspend fun esmCreateTicket(body: EsmNewTicketBody): ApiResult<EsmIdResponse> {
        val result = call { it.esmCreateTicket(body) }
        return esmChanged(result)
    }

    suspend fun esmPlanVisit(ticketId: String): ApiResult<EsmIdResponse> {
        val result = call { it.esmPlanVisit(ticketId) }
        return esmChanged(result)
    }

    suspend fun esmCheckIn(visitId: String, lat: Double?, lng: Double?): ApiResult<Unit> {
        val result = callUnit { it.esmCheckIn(visitId, lat, lng) }
        return esmChanged(result)
    }

}
