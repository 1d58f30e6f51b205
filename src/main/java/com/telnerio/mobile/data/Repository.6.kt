package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.NewCustomerRequest
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.ReasonRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitSummary
import java.util.UUID

class Repository(
    private val client: ApiClient,
    private val store: OfflineStore?,
) {

    suspend fun customers(query: String?): ApiResult<List<Customer>> {
        // A blank or whitespace-only query becomes null, which means "all customers" both here and
        // in the server call.
        val q = query?.trim()?.takeIf { it.isNotBlank() }
        val db = store
        // In offline-first mode answer from the stored customers, without a round trip.
        if (db != null && offlineFirst()) {
            // The local filter applies the same trimmed query, so offline-first and online answers
            // match on the same input.
            return ApiResult.Success(db.customers.filter { q == null || matches(it, q) })
        }
        val result = call { it.customers(q) }
        if (db == null) return result
        // With no cached customers, a network error is passed through rather than shown as an
        // empty list.
        return when {
            result is ApiResult.Success -> {
                // Only an unfiltered fetch replaces the cache; storing a filtered result would
                // drop every customer the query did not match.
                if (q == null) db.customers = result.data
                result
            }
            // Network error: search the cached customers instead.
            result is ApiResult.Error && result.network && db.customers.isNotEmpty() ->
                ApiResult.Success(db.customers.filter { q == null || matches(it, q) })
            else -> result
        }
    }

    // ------------------------------------------------------------------ customers

    suspend fun createCustomer(body: NewCustomerRequest): ApiResult<IdResponse> {
        // The "local-" prefix plus a random UUID keeps temporary ids apart from each other while
        // the create waits in the queue.
        val tempId = "local-${UUID.randomUUID()}"
        return submit(
            kind = "customer.create", targetId = null, localId = tempId, body = body,
            description = str(R.string.sync_label_customer, body.name),
            parse = { element -> client.gson.fromJson(element, IdResponse::class.java) },
            // While queued, the temporary id stands in for the server's.
            offlineResult = { IdResponse(tempId) },
        ) {
            // Optimistic: show the customer at once. The type name comes from the
            // cached meta.
            val db = store ?: return@submit
            // Stays null when the meta is not cached or has no matching type; the customer is
            // still added.
            val typeName = db.meta?.customerTypes?.firstOrNull { it.id == body.customerTypeId }?.name
            db.editCustomers { customers ->
                customers + Customer(
                    id = tempId, name = body.name, phone = body.phone,
                    address = body.address, type = body.customerTypeId, typeName = typeName,
                    area = body.areaId, isActive = true, createdAt = nowIso(),
                    isOffline = true, status = str(R.string.sync_status_pending),
                )
            }
        }
    }

    // ------------------------------------------------------------------ visits

    /**
     * List visits. In offline-first mode the stored visits are the answer; a
     * fetch with a start date replaces the cache, and on a network error the
     * stored visits are shown if there are any or a sync has already happened.
     */
    suspend fun visits(from: String? = null, to: String? = null): ApiResult<List<Visit>> {
        val db = store
        // In offline-first mode the stored visits are the answer.
        if (db != null && offlineFirst()) {
            return ApiResult.Success(db.visits)
        }
        val result = call { it.visits(from, to) }
        if (db == null) return result
        return when {
            result is ApiResult.Success -> {
                // Only a fetch with a start date replaces the cache.
                if (from != null) db.visits = result.data
                result
            }
            // An empty cache counts as a real answer only after a sync has happened; before that,
            // the network error is returned.
            result is ApiResult.Error && result.network &&
                (db.visits.isNotEmpty() || db.lastSync != null) ->
                ApiResult.Success(db.visits)
            else -> result
        }
    }

    suspend fun visitSummary(): ApiResult<VisitSummary> {
        val result = call { it.visitSummary() }
        // Without a store, the raw result is returned and nothing is cached.
        val db = store ?: return result
        return when {
            result is ApiResult.Success -> {
                db.summary = result.data
                result
            }
            // The last cached summary is shown only when one exists; otherwise the error passes
            // through.
            result is ApiResult.Error && result.network && db.summary != null ->
                ApiResult.Success(db.summary!!)
            else -> result
        }
    }

    /**
     * An unknown id leaves the list unchanged, and nothing happens when there is no store.
     */
    private fun updateVisit(id: String, change: (Visit) -> Visit) {
        store?.editVisits { visits -> visits.map { if (it.id == id) change(it) else it } }
    }

    private fun customerName(id: String?): String? =
        store?.customers?.firstOrNull { it.id == id }?.name

    internal fun purposeName(id: String?): String? {
        if (id == null) return null
        return store?.meta?.purposes?.firstOrNull { it.id == id }?.name
    }

    suspend fun planVisit(body: PlanVisitRequest): ApiResult<IdResponse> {
        val tempId = "local-${UUID.randomUUID()}"
        // The name is read before queuing, so the description uses an empty name when the customer
        // is not cached.
        val custName = customerName(body.customerId).orEmpty()
        return submit(
            kind = "visit.plan", targetId = null, localId = tempId, body = body,
            description = str(R.string.sync_label_plan, custName, body.date),
            parse = { element -> client.gson.fromJson(element, IdResponse::class.java) },
            // While queued, the temporary id stands in for the server's.
            offlineResult = { IdResponse(tempId) },
        ) {
            // Optimistic: show the plan at once as a local visit.
            val db = store ?: return@submit
            val customer = db.customers.firstOrNull { it.id == body.customerId }
            val visit = Visit(
                id = tempId, customerId = body.customerId, customerName = custName,
                customerTypeName = customer?.typeName, area = customer?.area,
                date = body.date,
                purposeId = body.purposeId, purposeName = purposeName(body.purposeId),
                reason = body.note, doneOn = "Planned",
                status = str(R.string.visit_status_planned),
                isOverdue = body.date <= today(),
                isOffline = true, editable = true,
            )
            db.editVisits { visits -> visits + visit }
        }
    }

    suspend fun updateVisit(id: String, body: PlanVisitRequest): ApiResult<Unit> =
        submit(
            kind = "visit.update", targetId = id, localId = null, body = body,
            description = str(R.string.sync_label_update, customerName(body.customerId).orEmpty()),
            parse = { Unit },
            offlineResult = { Unit },
        ) {
            updateVisit(id) { visit ->
                visit.copy(
                    customerId = body.customerId, date = body.date,
                    purposeId = body.purposeId, purposeName = purposeName(body.purposeId),
                    reason = body.note, isOffline = true,
                )
            }
        }

    private fun visitName(id: String): String =
        store?.visits?.firstOrNull { it.id == id }?.customerName.orEmpty()

    suspend fun cancelVisit(id: String, reason: String): ApiResult<Unit> =
        submit(
            kind = "visit.cancel", targetId = id, localId = null, body = ReasonRequest(reason),
            description = str(R.string.sync_label_cancel, visitName(id)),
            parse = { Unit },
            offlineResult = { Unit },
        ) {
            // doneOn keeps the fixed "Cancelled" marker, while status carries the localized label.
            updateVisit(id) {
                it.copy(doneOn = "Cancelled", status = str(R.string.visit_status_cancelled), isOffline = true)
            }
        }

    suspend fun deleteVisit(id: String): ApiResult<Unit> =
        submit(
            kind = "visit.delete", targetId = id, localId = null, body = null,
            description = str(R.string.sync_label_cancel, visitName(id)),
            parse = { Unit },
            offlineResult = { Unit },
        ) {
            // The visit is flagged as deleted rather than removed, so it stays in the stored list.
            updateVisit(id) { it.copy(isDeleted = true) }
        }

    internal fun localTime(): String = nowIso()

}
