package com.telnerio.mobile.data

import com.google.gson.JsonElement
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.CancelVisitRequest
import com.telnerio.mobile.data.model.CheckInRequest
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.CustomerRequest
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.VisitMeta
import java.util.UUID

class Repository(
    private val client: ApiClient,
    private val scheduleSync: () -> Unit,
) {
    /**
     * The offline queue exists only in mobile mode; without it every submit returns a generic
     * error and nothing is queued.
     */
    private val store: OfflineStore? = if (client.mobileMode)
        OfflineStore(PrefStore(client.appContext, "mob_offline")) else null

    private var cachedVisitMeta: VisitMeta? = null

    suspend fun visitMeta(): ApiResult<VisitMeta> {
        // After the first success the meta is served from memory and never refetched for the life
        // of this repository.
        cachedVisitMeta?.let { return ApiResult.Success(it) }
        val r = call { it.getVisitMeta() }
        // A failed fetch falls back to the last persisted meta; the error is returned only when
        // none was ever stored.
        if (r is ApiResult.Success) { cachedVisitMeta = r.data; store?.setMeta(r.data) }
        else { store?.getMeta()?.let { cachedVisitMeta = it; return ApiResult.Success(it) } }
        return r
    }

    // Reads the server-issued id out of a create response, or null when there is none.
    private fun createdId(kind: String, json: JsonElement?): String? = runCatching {
        // A null or non-object reply yields null rather than throwing.
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return@runCatching null
        when (kind) {
            "customer.create", "visit.plan" -> obj.get("id")?.asString
            "visit.unplanned" -> obj.get("visitId")?.asString
            else -> null
        }
    }.getOrNull()

    /**
     * Typed replies are turned back into JSON so every op kind shares one result type; errors pass
     * through unchanged.
     */
    private fun <T> asJson(r: ApiResult<T>): ApiResult<JsonElement> = when (r) {
        is ApiResult.Success -> ApiResult.Success(client.gson.toJsonTree(r.data))
        is ApiResult.Error -> r
    }

    /**
     * Endpoints without a body report success with null JSON.
     */
    private fun asJsonUnit(r: ApiResult<Unit>): ApiResult<JsonElement?> = when (r) {
        is ApiResult.Success -> ApiResult.Success(null)
        is ApiResult.Error -> r
    }

    // Replays a queued op against the backend; ids still pointing at unsynced parents fail.
    private suspend fun execute(op: PendingOp, map: Map<String, String>): ApiResult<JsonElement?> {
        // --- Resolve a possibly-temp id to its server id via the id map ---
        fun real(id: String?): String? = id?.let { map[it] ?: it }

        val parentFailed = ApiResult.Error(UiText.Res(R.string.sync_parent_failed), 400)
        val target = real(op.targetId)
        // A target still carrying the "local-" prefix had no entry in the id map, so its parent
        // create has not synced yet.
        if (target != null && target.startsWith("local-")) return parentFailed
        val gson = client.gson
        val body = op.body
        val id = op.id
        val at = op.at
        return when (op.kind) {
            "customer.create" -> asJson(call {
                it.createCustomer(id, at, gson.fromJson(body, CustomerRequest::class.java))
            })
            "visit.plan", "visit.update" -> {
                val req = gson.fromJson(body, PlanVisitRequest::class.java)
                // An unmapped customer id is kept as is, so a real server id passes through
                // untouched.
                val customerId = real(req.customerId) ?: req.customerId
                if (customerId.startsWith("local-")) return parentFailed
                if (op.kind == "visit.plan") asJson(call {
                    it.planVisit(id, at, req.copy(customerId = customerId))
                })
                else asJsonUnit(callUnit {
                    it.updateVisit(id, at, target!!, req.copy(customerId = customerId))
                })
            }
            "visit.cancel" -> asJsonUnit(callUnit {
                it.cancelVisit(id, at, target!!, gson.fromJson(body, CancelVisitRequest::class.java))
            })
            "visit.delete" -> asJsonUnit(callUnit { it.deleteVisit(id, at, target!!) })
            "visit.checkin" -> asJson(call {
                it.checkIn(id, at, target!!, gson.fromJson(body, CheckInRequest::class.java))
            })
            "visit.unplanned" -> {
                val req = gson.fromJson(body, UnplannedVisitRequest::class.java)
                val customerId = real(req.customerId) ?: req.customerId
                if (customerId.startsWith("local-")) return parentFailed
                asJson(call { it.unplannedVisit(id, at, req.copy(customerId = customerId)) })
            }
            "visit.checkout" -> asJsonUnit(callUnit {
                it.checkOut(id, at, target!!, gson.fromJson(body, CheckOutRequest::class.java))
            })
            "punch" -> asJson(call {
                it.punch(id, at, gson.fromJson(body, PunchRequest::class.java))
            })
            else -> ApiResult.Error(UiText.Res(R.string.error_generic), 400)
        }
    }

    /**
     * The single generic write path: enqueue the op and try to flush it. On success the server
     * reply is parsed with [apply] (falling back to [onLocal]); a permanent failure drops the op
     * and returns the error; otherwise [applyMirror] applies the local effect and a later sync
     * is scheduled.
     */
    private suspend fun <T> submit(
        kind: String,
        targetId: String,
        localId: String,
        body: Any?,
        rollback: String?,
        apply: (JsonElement?) -> T,
        onLocal: () -> T,
        applyMirror: () -> Unit,
    ): ApiResult<T> {
        val st = store ?: return ApiResult.Error(UiText.Res(R.string.error_generic))
        val op = PendingOp(UUID.randomUUID().toString(), kind, nowIso(), targetId, localId, body?.let { client.gson.toJsonTree(it) }, rollback)
        // The op is enqueued before the flush so that the flush can find it by id.
        st.enqueue(op)
        publishSync()
        val outcome = flush(op.id)
        return when (outcome) {
            is OpOutcome.Done -> {
                visitsChanged()
                // If the reply cannot be parsed, the locally built result is returned instead of
                // failing the write.
                val result = runCatching { apply(outcome.json) }.getOrElse { onLocal() }
                ApiResult.Success(result)
            }
            is OpOutcome.Failed -> {
                // A permanent failure drops the op so later syncs do not retry it.
                st.removeFailed(op.id)
                publishSync()
                ApiResult.Error(outcome.message)
            }
            else -> {
                // Any other outcome leaves the op queued; the local effect is applied now and a
                // retry is scheduled.
                applyMirror()
                scheduleSync()
                visitsChanged()
                ApiResult.Success(onLocal())
            }
        }
    }

    /**
     * Null fields are skipped; an empty query matches any customer with a non-null field.
     */
    private fun matches(c: Customer, q: String): Boolean =
        listOfNotNull(c.name, c.code, c.area, c.contactPerson, c.phone)
            .any { it.contains(q, ignoreCase = true) }

}
