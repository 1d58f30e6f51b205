/*
 * The Repository, and the prefix that marks ids made on the device.
 */
package com.telnerio.mobile.data

import com.google.gson.JsonElement
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.AppVersion
import com.telnerio.mobile.data.model.AttendanceDay
import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.ErrorBody
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.data.model.EsmFilesBody
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmNewTicketBody
import com.telnerio.mobile.data.model.EsmPartBody
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmResolveBody
import com.telnerio.mobile.data.model.EsmStatusBody
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.data.model.ItScan
import com.telnerio.mobile.data.model.ItTicketCreated
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.data.model.ItTicketItem
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeaveRequestItem
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.LoginRequest
import com.telnerio.mobile.data.model.ChangePasswordRequest
import com.telnerio.mobile.data.model.PushTokenBody
import com.telnerio.mobile.data.model.NewCustomerRequest
import com.telnerio.mobile.data.model.NewRequestBody
import com.telnerio.mobile.data.model.NewTicketBody
import com.telnerio.mobile.data.model.NotificationItem
import com.telnerio.mobile.data.model.PayslipDetail
import com.telnerio.mobile.data.model.PayslipSummary
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.ReasonRequest
import com.telnerio.mobile.data.model.RequestItem
import com.telnerio.mobile.data.model.ReviewItem
import com.telnerio.mobile.data.model.Substitute
import com.telnerio.mobile.data.model.Substitution
import com.telnerio.mobile.data.model.TeamMember
import com.telnerio.mobile.data.model.TeamRequest
import com.telnerio.mobile.data.model.TicketCreated
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.data.model.TicketFaq
import com.telnerio.mobile.data.model.TicketItem
import com.telnerio.mobile.data.model.TicketMeta
import com.telnerio.mobile.data.model.TicketReplyBody
import com.telnerio.mobile.data.model.TokenResponse
import com.telnerio.mobile.data.model.TrainingItem
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitLocationRequest
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.data.model.VisitSummary
import com.telnerio.mobile.data.model.LeavePreviewRequest
import com.telnerio.mobile.data.model.CreateLeaveRequest
import com.telnerio.mobile.data.model.DecisionRequest
import com.telnerio.mobile.data.model.TicketRateBody
import com.telnerio.mobile.data.model.esmMetaRequest
import com.telnerio.mobile.data.model.esmCreateTicketRequest
import com.telnerio.mobile.data.model.esmPlanVisitRequest
import com.telnerio.mobile.data.model.esmCheckInRequest
import com.telnerio.mobile.data.model.esmCancelVisitRequest
import com.telnerio.mobile.data.model.esmReportRequest
import com.telnerio.mobile.data.model.esmFilesRequest
import com.telnerio.mobile.data.model.esmDeletePartRequest
import com.telnerio.mobile.data.model.esmCommentRequest
import com.telnerio.mobile.data.model.esmCloseRequest
import com.telnerio.mobile.data.model.esmEquipmentRequest
import com.telnerio.mobile.push.PushManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

const val LOCAL = "local-"

class Repository(
    internal val client: ApiClient,
    private val session: SessionStore,
    private val store: OfflineStore? = null, // local cache (offline-first)
    private val scheduleSync: () -> Unit = {}, // schedules background sync
) {
    private val _me = MutableStateFlow<Me?>(null)
    val me: StateFlow<Me?> = _me.asStateFlow()

    /**
     * Counters only ever go up, and only after a successful write; the number carries no data
     * beyond "something changed".
     */
    private val _leavesVersion = MutableStateFlow(0)
    val leavesVersion: StateFlow<Int> = _leavesVersion.asStateFlow()
    private val _requestsVersion = MutableStateFlow(0)
    val requestsVersion: StateFlow<Int> = _requestsVersion.asStateFlow()
    private val _ticketsVersion = MutableStateFlow(0)
    val ticketsVersion: StateFlow<Int> = _ticketsVersion.asStateFlow()
    private val _visitsVersion = MutableStateFlow(0)
    val visitsVersion: StateFlow<Int> = _visitsVersion.asStateFlow()

    private val _sync = MutableStateFlow(SyncState())
    val syncState: StateFlow<SyncState> = _sync.asStateFlow()

    /** Serializes syncing of the offline queue. */
    private val syncMutex = Mutex()

    private val _esmVersion = MutableStateFlow(0)
    val esmVersion: StateFlow<Int> = _esmVersion.asStateFlow()
    // ESM and IT request methods; changing IT calls bump the IT version counter on success.
    /**
     * The IT version starts at 0 and only ever increases, by one per successful IT write.
     * Failed calls and read-only lookups never change it.
     */
    private val _itVersion = MutableStateFlow(0)
    val itVersion: StateFlow<Int> = _itVersion.asStateFlow()

    /** Cache of ESM reference data. */
    private var cachedEsmMeta: EsmMeta? = null

    /**
     * Visit reference data. Cached in memory and cleared on logout together with the session.
     */
    private var cachedVisitMeta: VisitMeta? = null

    val serverUrl: String get() = session.serverUrl
    fun isLoggedIn(): Boolean = session.isLoggedIn()

    /** Generic API call → [ApiResult] (on the IO dispatcher). */
    @Suppress("UNCHECKED_CAST") // ApiCall gives Success(body of T) or Error
    private suspend fun <T> call(block: suspend (ApiService) -> Response<T>): ApiResult<T> =
        withContext(Dispatchers.IO) { ApiCall(block, this@Repository).invoke() as ApiResult<T> }

    // Unlike call, the body is neither read nor required, so any 2xx counts as success.
    @Suppress("UNCHECKED_CAST")
    private suspend fun callUnit(block: suspend (ApiService) -> Response<ResponseBody>): ApiResult<Unit> =
        withContext(Dispatchers.IO) { ApiUnitCall(block, this@Repository).invoke() as ApiResult<Unit> }

    /**
     * Parses the error from a response: message from the body → otherwise localized text by code.
     * 502/503/504 count as a network error.
     */
    internal fun errorOf(response: Response<*>): ApiResult.Error {
        val code = response.code()
        val error = try {
            val s = response.errorBody()?.string()
            // The error body can be read only once. Unparsable or blank JSON gives null, and the
            // message then falls back to the status code.
            if (!s.isNullOrBlank()) client.gson.fromJson(s, ErrorBody::class.java)?.error else null
        } catch (e: Exception) {
            null
        }
        val network = code == 502 || code == 503 || code == 504
        // A server message wins even for 502/503/504, but the network flag stays true, so offline
        // fallbacks still apply.
        if (!error.isNullOrBlank()) {
            return ApiResult.Error(UiText.Plain(error), code, network)
        }
        if (network) {
            return ApiResult.Error(UiText.Res(R.string.error_network), code, true)
        }
        val res = when (code) {
            401 -> R.string.error_session_expired
            403 -> R.string.error_forbidden
            404 -> R.string.error_not_found
            else -> R.string.error_generic
        }
        return ApiResult.Error(UiText.Res(res), code)
    }

    // ---- server ----
    suspend fun appVersion(): ApiResult<AppVersion> = call { it.appVersion() }

    fun setServer(url: String) {
        session.serverUrl = url
    }

    // ---- login ----
    suspend fun login(userName: String?, password: String?): ApiResult<TokenResponse> {
        // Clear the old tokens before logging in.
        session.clearTokens()
        // Because tokens are cleared first, a failed login leaves the session with no tokens.
        val res = call { it.login(LoginRequest(userName, password)) }
        if (res is ApiResult.Success) {
            val token = res.data.accessToken
            // An empty token is not saved — return an error.
            if (token.isNullOrBlank()) {
                // The login request succeeded, but the caller gets an error and no tokens are
                // saved.
                return ApiResult.Error(UiText.Res(R.string.error_generic))
            }
            session.saveTokens(token, res.data.refreshToken)
        }
        return res
    }

    /**
     * Password change. On success the server returns new tokens — save them if they are not empty.
     */
    suspend fun changePassword(current: String?, newPassword: String?): ApiResult<Unit> {
        val res = call { it.changePassword(ChangePasswordRequest(current, newPassword)) }
        if (res is ApiResult.Success) {
            // A blank access token in the reply keeps the current tokens.
            res.data.accessToken?.takeIf { it.isNotBlank() }?.let { session.saveTokens(it, res.data.refreshToken) }
            // Clear the must-change-password flag in the local profile.
            _me.value = _me.value?.copy(mustChangePassword = false)
            return ApiResult.Success(Unit)
        }
        @Suppress("UNCHECKED_CAST") // only ApiResult.Error is left here
        return res as ApiResult<Unit>
    }

    fun logout() {
        // Take the token before clearing the session: it is used to unbind the device's push token.
        val token = session.getAccessToken()
        PushManager.onLogout(token)
        session.clearTokens()
        _me.value = null
        // Visit reference data is cleared on logout, while the ESM cache is left as it is.
        cachedVisitMeta = null // visit reference data is cleared together with the session
        store?.clear() // local cache
        publishSync(false) // update the sync state
    }

    /** Registers the device's push token. */
    suspend fun registerPush(token: String): ApiResult<Unit> = callUnit { PushRegistration(it, token) }

    /** Unbinds the push token. */
    suspend fun unregisterPush(accessToken: String?, token: String?): ApiResult<Unit> =
        callUnit { it.unregisterPush("Bearer $accessToken", PushTokenBody(token.orEmpty())) }

    // ---- profile ----
    suspend fun loadMe(): ApiResult<Me> {
        val res = call { it.me() }
        // Only a successful load updates the profile. On error the previous value is kept.
        if (res is ApiResult.Success) _me.value = res.data
        return res
    }

    // ---- home ----
    suspend fun home(): ApiResult<HomeData> = call { it.home() }

    // ---- attendance ----
    suspend fun attendance(year: Int, month: Int): ApiResult<List<AttendanceDay>> =
        call { it.attendance(year, month) }

    // ---- time clock ----
    /**
     * offline-first: in offline mode returns the status from the cache (no cache — a server request).
     * Otherwise fetches a fresh status and caches it; on a network error — the cache, if it is from today.
     * Other errors are returned as is.
     */
    suspend fun punchStatus(): ApiResult<PunchStatus> {
        val s = store
        if (s != null && offlineFirst()) {
            // In offline-first mode the cached status is returned without checking its date, so it
            // may be from an earlier day.
            s.punchStatus?.let { return ApiResult.Success(it) }
            return call { PunchStatusFetch(it) }
        }
        val r = call { OnlinePunchStatusFetch(it) }
        // Without a store, nothing is cached and errors are returned unchanged.
        if (s == null) return r
        return when (r) {
            is ApiResult.Success -> { s.punchStatus = r.data; r }
            is ApiResult.Error -> if (r.network) s.punchStatus?.takeIf { it.isToday() }?.let { ApiResult.Success(it) } ?: r else r
        }
    }



    // ---- punch ----

    /**
     * Record a check-in or check-out through submit. The next action is a check-in
     * when today's stored status has no check-in time yet; the local punch status
     * is then updated for today.
     */
    suspend fun punch(body: PunchRequest): ApiResult<PunchResponse> {
        // Seconds and nanos are dropped so the time prints as "HH:mm"; 09:05:42 becomes "09:05".
        // The same string goes into the placeholder response and the local status.
        val now = LocalTime.now().withSecond(0).withNano(0).toString()
        // A status stamped with an earlier day is ignored, so the first punch of a new day is
        // always a check-in. With no store this is null and every punch counts as a check-in.
        val todayCheckIn = store?.punchStatus?.takeIf { it.isToday() }?.todayCheckIn
        val clockIn = todayCheckIn == null
        return submit(
            "punch",
            null,
            null,
            body,
            str(if (clockIn) R.string.sync_label_check_in else R.string.sync_label_check_out),
            { client.gson.fromJson(it, PunchResponse::class.java) },
            OfflinePunchResult(clockIn, now, this),
            {
                // Without an offline store there is no local status to update.
                val s = store ?: return@submit
                // A stale or missing status is replaced by a fresh one that keeps only the punch
                // mode and drops yesterday's times.
                val status = (s.punchStatus?.takeIf { it.isToday() }
                    ?: PunchStatus(mode = s.punchStatus?.mode, todayState = "CheckIn"))
                s.punchStatus = if (clockIn) {
                    // The day is stamped on each write so isToday() can tell tomorrow that this
                    // check-in is stale.
                    status.copy(todayCheckIn = now, todayState = "CheckOut", day = today())
                } else {
                    status.copy(todayCheckOut = now, todayState = "CheckOut", day = today())
                }
            },
        )
    }

    /**
     * ISO-8601 "yyyy-MM-dd"; isToday() compares by string equality, so stored days must use this
     * same format.
     */
    internal fun today(): String = LocalDate.now().toString()

    // A status without a day counts as today's.
    private fun PunchStatus.isToday(): Boolean = day == null || day == today()

    // ---- leave ----

    suspend fun leaveTypes(): ApiResult<List<LeaveType>> = call { it.leaveTypes() }
    suspend fun leaveBalances(year: Int): ApiResult<List<LeaveBalance>> = call { it.leaveBalances(year) }
    suspend fun leaveRequests(): ApiResult<List<LeaveRequestItem>> = call { it.leaveRequests() }
    suspend fun leavePreview(typeId: String, start: String, end: String, substituteId: String? = null, dayType: String? = null): ApiResult<LeavePreview> =
        call { it.leavePreview(LeavePreviewRequest(typeId, start, end, substituteId, dayType)) }

    // Data for the leave form: possible substitutes, planned leaves and substitutions.
    suspend fun leaveSubstitutes(): ApiResult<List<Substitute>> = call { it.leaveSubstitutes() }
    suspend fun plannedLeaves(): ApiResult<List<PlannedLeave>> = call { it.plannedLeaves() }
    suspend fun substitutions(): ApiResult<List<Substitution>> = call { it.substitutions() }

    /**
     * File a leave request directly through the API; it is not queued offline.
     * On success the leave version is bumped.
     */
    suspend fun createLeave(typeId: String, start: String, end: String, reason: String, substituteId: String? = null, dayType: String? = null): ApiResult<IdResponse> {
        val r = call { it.createLeaveRequest(CreateLeaveRequest(typeId, start, end, reason, substituteId, dayType)) }
        // Failed or errored calls leave the version unchanged.
        if (r is ApiResult.Success) _leavesVersion.value++
        return r
    }

    suspend fun cancelLeave(id: String): ApiResult<Unit> =
        callUnit { it.cancelLeaveRequest(id) }.also { if (it is ApiResult.Success) _leavesVersion.value++ }

    // ---- payslips ----

    suspend fun payslips(): ApiResult<List<PayslipSummary>> = call { it.payslips() }
    suspend fun payslip(runId: String, lineId: String): ApiResult<PayslipDetail> =
        call { it.payslip(runId, lineId) }

    // ---- team / approvals ----

    suspend fun team(): ApiResult<List<TeamMember>> = call { it.team() }
    suspend fun teamRequests(): ApiResult<List<TeamRequest>> = call { it.teamRequests() }
    suspend fun approve(id: String, note: String): ApiResult<Unit> =
        callUnit { it.approve(id, DecisionRequest(note)) }
    suspend fun reject(id: String, note: String): ApiResult<Unit> =
        callUnit { it.reject(id, DecisionRequest(note)) }

    // ---- other requests ----

    suspend fun requests(): ApiResult<List<RequestItem>> = call { it.requests() }
    suspend fun createRequest(body: NewRequestBody): ApiResult<IdResponse> =
        call { it.createRequest(body) }.also { if (it is ApiResult.Success) _requestsVersion.value++ }
    suspend fun cancelRequest(id: String): ApiResult<Unit> =
        callUnit { it.cancelRequest(id) }.also { if (it is ApiResult.Success) _requestsVersion.value++ }

    // ---- tickets ----

    private fun ticketsChanged() {
        // All ticket writes bump the version through here.
        _ticketsVersion.value++
    }

    suspend fun ticketMeta(): ApiResult<TicketMeta> = call { it.ticketMeta() }
    suspend fun ticketFaq(q: String?, categoryId: String?): ApiResult<List<TicketFaq>> =
        call { it.ticketFaq(q, categoryId) }
    suspend fun ticketFaqSolved(id: String): ApiResult<Unit> = callUnit { it.ticketFaqSolved(id) }
    suspend fun tickets(): ApiResult<List<TicketItem>> = call { it.tickets() }
    suspend fun ticket(id: String): ApiResult<TicketDetail> = call { it.ticket(id) }
    suspend fun createTicket(body: NewTicketBody): ApiResult<TicketCreated> =
        call { it.createTicket(body) }.also { if (it is ApiResult.Success) ticketsChanged() }
    suspend fun replyTicket(id: String, body: TicketReplyBody): ApiResult<Unit> =
        callUnit { it.replyTicket(id, body) }.also { if (it is ApiResult.Success) ticketsChanged() }


    suspend fun rateTicket(id: String, rating: Int, comment: String = ""): ApiResult<Unit> =
        callUnit { it.rateTicket(id, TicketRateBody(rating, comment.ifBlank { null })) }.also {
            if (it is ApiResult.Success) ticketsChanged()
        }

    suspend fun reopenTicket(id: String, reason: String): ApiResult<Unit> =
        callUnit { it.reopenTicket(id, ReasonRequest(reason.trim())) }.also {
            if (it is ApiResult.Success) ticketsChanged()
        }

    suspend fun withdrawTicket(id: String): ApiResult<Unit> =
        callUnit { it.withdrawTicket(id) }.also { if (it is ApiResult.Success) ticketsChanged() }

    private fun visitsChanged() { _visitsVersion.value++ }

    /** Publishes the current queue/failed counts; [syncing] defaults to the last published value. */
    private fun publishSync(syncing: Boolean = _sync.value.syncing) {
        val s = store ?: return
        _sync.value = SyncState(
            pending = s.queue.size,
            failed = s.failed.size,
            syncing = syncing,
            lastSync = s.lastSync,
        )
    }

    /** Ops waiting to sync (oldest first). */
    fun getPendingOps(): List<PendingOp> = store?.queue ?: emptyList()
    /** Ops the server rejected on replay — kept for review instead of being lost. */
    fun getFailedOps(): List<PendingOp> = store?.failed ?: emptyList()
    fun discardFailed(id: String) {
        val s = store ?: return
        s.removeFailed(id); publishSync()
    }
    private fun nowIso(): String = LocalDateTime.now().withNano(0).toString()

    /** Resolve a localised string. Empty when no store is wired up. */
    internal fun str(id: Int, vararg args: Any): String =
        store?.appContext?.getString(id, *args).orEmpty()

    /** Drain the queue on demand. True when fully drained. */
    suspend fun syncNow(): Boolean {
        val s = store ?: return true
        if (s.queue.isEmpty()) { publishSync(false); return true }
        flush()
        if (s.queue.isEmpty()) visitsChanged()
        return s.queue.isEmpty()
    }

    private suspend fun offlineFirst(): Boolean {
        val s = store ?: return false
        if (s.queue.isNotEmpty()) flush() // drain the backlog first, in order
        // True means ops are still queued after the attempt.
        return s.queue.isNotEmpty()
    }

    /**
     * Replay the FIFO queue. Stops on a CONNECTIVITY error (401, 429, 5xx,
     * network) so ordering survives. A real 4xx marks that op failed and
     * continues. [watch] is the op whose own outcome the caller is waiting on.
     */
    private suspend fun flush(watch: String? = null): OpOutcome? = syncMutex.withLock {
        val s = store ?: return@withLock null
        publishSync(true)
        var outcome: OpOutcome? = null
        try {
            while (true) {
                // Every branch below either dequeues the head or breaks, so the loop always ends.
                val op = s.queue.firstOrNull() ?: break
                val res = execute(op, s.idMap)
                when (res) {
                    is ApiResult.Success -> {
                        val newId = createdId(op.kind, res.data)
                        // Records the server id for a locally created item; later ops are executed
                        // with this id map.
                        if (op.localId != null && newId != null) s.mapId(op.localId, newId)
                        s.dequeue(op.id)
                        if (op.id == watch) outcome = OpOutcome.Done(res.data)
                    }
                    is ApiResult.Error -> {
                        // 401, 429, 5xx and network failures leave the op at the head and end the
                        // replay, so no later op runs ahead of it.
                        val connectivity = res.network || res.code == 401 || res.code == 429 || res.code >= 500
                        if (connectivity) break // keep the op; stop, retry later
                        // Real rejection — park it (with the server's reason) instead of dropping it
                        // or blocking the queue.
                        s.dequeue(op.id)
                        // The server's message is resolved to text before parking, so it can be
                        // shown later.
                        s.addFailed(op.copy(error = res.message.resolve(s.appContext)))
                        if (op.id == watch) outcome = OpOutcome.Failed(res.message)
                    }
                }
            }
            // The timestamp moves only on a full drain; a stopped replay keeps the previous one.
            if (s.queue.isEmpty()) s.lastSync = nowIso()
        } finally {
            // Clears the syncing flag even when execute throws or the coroutine is cancelled.
            publishSync(false)
        }
        // The watched op is still queued: the flush stopped at a CONNECTIVITY error
        // before reaching it (queued offline).
        if (outcome == null && watch != null && s.queue.any { it.id == watch }) outcome = OpOutcome.Pending
        return outcome
    }


    suspend fun visitMeta(): ApiResult<VisitMeta> {
        // After the first success the meta is served from memory and never refetched for the life
        // of this repository.
        cachedVisitMeta?.let { return ApiResult.Success(it) }
        val r = call { it.visitMeta() }
        // A failed fetch falls back to the last persisted meta; the error is returned only when
        // none was ever stored.
        if (r is ApiResult.Success) { cachedVisitMeta = r.data; store?.meta = r.data }
        else { store?.meta?.let { cachedVisitMeta = it; return ApiResult.Success(it) } }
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
        if (target != null && target.startsWith(LOCAL)) return parentFailed
        val gson = client.gson
        val body = op.body
        val id = op.id
        val at = op.at
        return when (op.kind) {
            "customer.create" -> asJson(call {
                createCustomerCall(it, id, at, gson, body!!)
            })
            "visit.plan", "visit.update" -> {
                val req = gson.fromJson(body, PlanVisitRequest::class.java)
                // An unmapped customer id is kept as is, so a real server id passes through
                // untouched.
                val customerId = real(req.customerId) ?: req.customerId
                if (customerId.startsWith(LOCAL)) return parentFailed
                if (op.kind == "visit.plan") asJson(call {
                    planVisitCall(it, id, at, req, customerId)
                })
                else asJsonUnit(callUnit {
                    updateVisitCall(it, id, at, target, req, customerId)
                })
            }
            "visit.cancel" -> asJsonUnit(callUnit {
                cancelVisitCall(it, id, at, target, gson, body!!)
            })
            "visit.delete" -> asJsonUnit(callUnit { DeleteVisitCall(id, at, target)(it) })
            "visit.checkin" -> asJson(call {
                CheckInCall(id, at, target, gson, body!!)(it)
            })
            "visit.unplanned" -> {
                val req = gson.fromJson(body, UnplannedVisitRequest::class.java)
                val customerId = real(req.customerId) ?: req.customerId
                if (customerId.startsWith(LOCAL)) return parentFailed
                asJson(call { StartUnplannedCall(id, at, req, customerId)(it) })
            }
            "visit.checkout" -> asJsonUnit(callUnit {
                CheckOutCall(id, at, target, gson, body!!)(it)
            })
            "punch" -> asJson(call {
                punchCall(it, id, at, gson, body!!)
            })
            else -> ApiResult.Error(UiText.Res(R.string.error_generic), 400)
        }
    }

    /**
     * The single generic write path: enqueue the op and try to flush it. On success the server
     * reply is parsed with [parse] (falling back to [offlineResult]); a permanent failure drops the op
     * and returns the error; otherwise [applyMirror] applies the local effect and a later sync
     * is scheduled.
     */
    private suspend fun <T> submit(
        kind: String,
        targetId: String?,
        localId: String?,
        body: Any?,
        description: String,
        parse: (JsonElement?) -> T,
        offlineResult: () -> T,
        applyMirror: () -> Unit,
    ): ApiResult<T> {
        val st = store ?: return ApiResult.Error(UiText.Res(R.string.error_generic))
        val op = PendingOp(UUID.randomUUID().toString(), kind, nowIso(), targetId, localId, body?.let { client.gson.toJsonTree(it) }, description)
        // The op is enqueued before the flush so that the flush can find it by id.
        st.enqueue(op)
        publishSync()
        val outcome = flush(op.id)
        return when (outcome) {
            is OpOutcome.Done -> {
                visitsChanged()
                // If the reply cannot be parsed, the locally built result is returned instead of
                // failing the write.
                val result = runCatching { parse(outcome.json) }.getOrElse { offlineResult() }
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
                ApiResult.Success(offlineResult())
            }
        }
    }

    /**
     * Null fields are skipped; an empty query matches any customer with a non-null field.
     */
    private fun matches(c: Customer, q: String): Boolean =
        listOfNotNull(c.name, c.code, c.area, c.contactPerson, c.phone)
            .any { it.contains(q, ignoreCase = true) }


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
        val result = call(CustomersCall(q.orEmpty()))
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
        val tempId = "$LOCAL${UUID.randomUUID()}"
        return submit(
            kind = "customer.create", targetId = null, localId = tempId, body = body,
            description = str(R.string.sync_label_customer, body.name),
            parse = { element -> client.gson.fromJson(element, IdResponse::class.java) },
            // While queued, the temporary id stands in for the server's.
            offlineResult = CustomerLocalId(tempId),
        ) {
            // Optimistic: show the customer at once. The type name comes from the
            // cached meta.
            val db = store ?: return@submit
            // Stays null when the meta is not cached or has no matching type; the customer is
            // still added.
            val typeName = db.meta?.customerTypes?.firstOrNull { it.id == body.customerTypeId }?.name
            db.editCustomers(PrependCustomer(tempId, body, typeName.orEmpty(), this))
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
        val result = call { VisitsFetch(it, from, to) }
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
        val result = call { VisitSummaryFetch(it) }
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
    private fun editVisit(id: String, change: (Visit) -> Visit?) {
        store?.editVisits(UpdateVisitList(id, change))
    }

    private fun customerName(id: String?): String? =
        store?.customers?.firstOrNull { it.id == id }?.name

    internal fun purposeName(id: String?): String? {
        if (id == null) return null
        return store?.meta?.purposes?.firstOrNull { it.id == id }?.name
    }

    suspend fun planVisit(body: PlanVisitRequest): ApiResult<IdResponse> {
        val tempId = "$LOCAL${UUID.randomUUID()}"
        // The name is read before queuing, so the description uses an empty name when the customer
        // is not cached.
        val custName = customerName(body.customerId).orEmpty()
        return submit(
            kind = "visit.plan", targetId = null, localId = tempId, body = body,
            description = str(R.string.sync_label_plan, custName, body.date),
            parse = { element -> client.gson.fromJson(element, IdResponse::class.java) },
            // While queued, the temporary id stands in for the server's.
            offlineResult = PlanVisitLocalId(tempId),
        ) {
            // Optimistic: show the plan at once as a local visit.
            val db = store ?: return@submit
            val customer = db.customers.firstOrNull { it.id == body.customerId }
            val visit = Visit(
                id = tempId, customerId = body.customerId, customerName = custName,
                customerType = customer?.typeName, area = customer?.area,
                plannedDate = body.date,
                purposeId = body.purposeId, purpose = purposeName(body.purposeId),
                planNote = body.note, status = "Planned",
                statusText = str(R.string.visit_status_planned),
                canStart = body.date <= today(),
                offline = true, canEdit = true, pending = true,
            )
            db.editVisits(VisitAppender(visit))
        }
    }

    suspend fun updateVisit(id: String, body: PlanVisitRequest): ApiResult<Unit> =
        submit(
            kind = "visit.update", targetId = id, localId = null, body = body,
            description = str(R.string.sync_label_update, customerName(body.customerId).orEmpty()),
            parse = IgnoreJsonElement,
            offlineResult = NoOpAction,
        ) {
            editVisit(id, PlanVisitChange(body, this))
        }

    /** Plan screen entry points: the same writes as [planVisit] / [updateVisit]. */
    suspend fun createMyPlan(customerId: String, plannedDate: String, purposeId: String?, planNote: String?): ApiResult<IdResponse> =
        planVisit(PlanVisitRequest(customerId, plannedDate, purposeId, planNote))

    suspend fun updateMyPlan(visitId: String, customerId: String, plannedDate: String, purposeId: String?, planNote: String?): ApiResult<Unit> =
        updateVisit(visitId, PlanVisitRequest(customerId, plannedDate, purposeId, planNote))

    private fun visitName(id: String): String =
        store?.visits?.firstOrNull { it.id == id }?.customerName.orEmpty()

    suspend fun cancelVisit(id: String, reason: String): ApiResult<Unit> =
        submit(
            kind = "visit.cancel", targetId = id, localId = null, body = ReasonRequest(reason),
            description = str(R.string.sync_label_cancel, visitName(id)),
            parse = IgnoreCancelReply,
            offlineResult = OfflineCancelResult,
        ) {
            // status keeps the fixed "Cancelled" marker, while statusText carries the localized label.
            editVisit(id, CancelVisitChange(this))
        }

    suspend fun deleteVisit(id: String): ApiResult<Unit> =
        submit(
            kind = "visit.delete", targetId = id, localId = null, body = null,
            description = str(R.string.sync_label_cancel, visitName(id)),
            parse = IgnoreDeleteReply,
            offlineResult = OfflineDeleteResult,
        ) {
            // The deleted plan is removed from the stored list.
            editVisit(id, DeleteVisitChange)
        }

    internal fun localTime(): String = nowIso()


    suspend fun checkIn(id: String, body: VisitLocationRequest): ApiResult<CheckInResponse> =
        submit("visit.checkin", id, null, body,
            str(R.string.sync_label_start, visitName(id)),
            { element -> client.gson.fromJson(element, CheckInResponse::class.java) },
            OfflineCheckInResult(id, this),
            { editVisit(id, CheckInChange(this)) }
        )

    suspend fun startUnplanned(body: UnplannedVisitRequest): ApiResult<CheckInResponse> {
        // An open plan for this customer due today or earlier is started instead of a new visit.
        val merged = store?.visits?.firstOrNull {
            it.customerId == body.customerId && it.status == "Planned" &&
                (it.plannedDate ?: "") <= today()
        }
        // A local id is made only when no open plan matched, so offline!! below never throws.
        val offline = if (merged == null) "$LOCAL${UUID.randomUUID()}" else null
        val id = merged?.id ?: offline!!
        // The current customer name wins over the plan's stored copy; an empty name is used if
        // neither is known.
        val name = customerName(body.customerId) ?: merged?.customerName ?: ""
        return submit("visit.unplanned", null, offline, body,
            str(R.string.sync_label_start, name),
            { element -> client.gson.fromJson(element, CheckInResponse::class.java) },
            OfflineVisitResult(id, this),
            {
                // Without an offline store there is no local list to change.
                val store = store ?: return@submit
                val change: (Visit) -> Visit = MarkInProgress(this)
                // A matched plan is updated in place rather than added again, so the customer
                // never gets two rows for one visit.
                if (merged != null) {
                    editVisit(id, change)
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
                    store.editVisits(AppendVisit(started))
                }
            }
        )
    }

    suspend fun checkOut(id: String, body: CheckOutRequest): ApiResult<Unit> =
        submit("visit.checkout", id, null, body,
            str(R.string.sync_label_end, visitName(id)),
            IgnoreCheckOutReply,
            OfflineCheckOutResult,
            {
                // Null when meta is not loaded or no outcome has this code.
                val resultText = store?.meta?.outcomes?.firstOrNull { it.code == body.outcome }?.text
                editVisit(id, CheckOutChange(this, body, resultText ?: body.outcome.orEmpty()))
            }
        )

    suspend fun notifications(take: Int = 50): ApiResult<List<NotificationItem>> {
        return call { it.notifications(take) }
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


    /** Bumps the ESM version after a successful ESM write. */
    private fun <T : Any> esmChanged(result: ApiResult<T>): ApiResult<T> {
        // Failed writes leave the version unchanged.
        if (result is ApiResult.Success) _esmVersion.value = _esmVersion.value + 1
        return result
    }

    suspend fun esmMeta(): ApiResult<EsmMeta> =
        cachedEsmMeta?.let { ApiResult.Success(it) } ?: call { it.esmMetaRequest() }.also { if (it is ApiResult.Success) cachedEsmMeta = it.data }

    suspend fun esmTasks(done: Boolean = false): ApiResult<List<EsmTask>> {
        return call { esmTasksCall(it, done) }
    }

    suspend fun esmTicket(id: String): ApiResult<EsmTicket> {
        return call { esmTicketCall(it, id) }
    }

    suspend fun esmCreateTicket(body: EsmNewTicketBody): ApiResult<EsmIdResponse> {
        return esmChanged(call { it.esmCreateTicketRequest(body) })
    }

    suspend fun esmPlanVisit(ticketId: String): ApiResult<EsmIdResponse> {
        return esmChanged(call { it.esmPlanVisitRequest(ticketId) })
    }

    suspend fun esmCheckIn(visitId: String, lat: Double?, lng: Double?): ApiResult<Unit> {
        return esmChanged(callUnit { it.esmCheckInRequest(visitId, lat, lng) })
    }


    // ── ESM ──
    suspend fun esmCancelVisit(visitId: String): ApiResult<Unit> = esmChanged(
        callUnit { it.esmCancelVisitRequest(visitId) }
    )

    suspend fun esmReport(ticketId: String, visitId: String, body: EsmReportBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmReportRequest(ticketId, visitId, body) })

    suspend fun esmFiles(ticketId: String, body: EsmFilesBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmFilesRequest(ticketId, body) })

    suspend fun esmAddPart(ticketId: String, body: EsmPartBody): ApiResult<Unit> =
        esmChanged(callUnit(EsmAddPartCall(ticketId, body)))

    suspend fun esmDeletePart(id: String): ApiResult<Unit> =
        esmChanged(callUnit { it.esmDeletePartRequest(id) })

    /**
     * A blank or whitespace-only reason is sent as null rather than as empty text, so "" and "  "
     * produce the same body.
     */
    suspend fun esmStatus(ticketId: String, status: String, reason: String?): ApiResult<Unit> =
        esmChanged(callUnit { it.esmStatus(ticketId, EsmStatusBody(status, reason?.ifBlank { null })) })

    // Comments are not passed through esmChanged.
    suspend fun esmComment(ticketId: String, text: String): ApiResult<Unit> =
        callUnit { it.esmCommentRequest(ticketId, text) }

    suspend fun esmResolve(ticketId: String, body: EsmResolveBody): ApiResult<Unit> =
        esmChanged(callUnit { esmResolveCall(it, ticketId, body) })

    suspend fun esmClose(ticketId: String): ApiResult<Unit> =
        esmChanged(callUnit { it.esmCloseRequest(ticketId) })

    // Lookups return the raw call result without esmChanged.
    suspend fun esmScan(code: String): ApiResult<EsmEquipment> = call { esmScanCall(it, code) }
    suspend fun esmEquipment(id: String): ApiResult<EsmEquipment> = call { it.esmEquipmentRequest(id) }

    // ── IT service ──
    private suspend fun itChanged(block: suspend () -> ApiResult<Unit>): ApiResult<Unit> =
        block().also { r -> if (r is ApiResult.Success) _itVersion.value += 1 }
    /**
     * The IT read calls below pass the call result through untouched and leave the version counter
     * alone.
     */
    suspend fun itMeta(): ApiResult<ItMeta> = call { ItMetaCall()(it) }
    suspend fun itKb(q: String?, categoryId: String?): ApiResult<List<ItArticleItem>> =
        call { ItKbCall(q, categoryId)(it) }
    suspend fun itArticle(id: String): ApiResult<ItArticle> = call { ItArticleCall(id)(it) }
    suspend fun itArticleSolved(id: String): ApiResult<Unit> =
        callUnit { ItArticleSolvedCall(id)(it) }
    suspend fun itTickets(): ApiResult<List<ItTicketItem>> = call { ItTicketsCall()(it) }
    suspend fun itApprovals(): ApiResult<List<ItTicketItem>> = call { ItApprovalsCall()(it) }
    suspend fun itTicket(id: String): ApiResult<ItTicketDetail> = call { ItTicketCall(id)(it) }
    suspend fun itScan(code: String): ApiResult<ItScan> = call { ItScanCall(code)(it) }
    /**
     * Success bumps the IT version by exactly one. Failures leave it unchanged. It updates the
     * counter inline because it returns the created ticket rather than ApiResult<Unit>, which
     * itChanged cannot take.
     */
    suspend fun itCreateTicket(body: ItNewTicketBody): ApiResult<ItTicketCreated> =
        call { ItCreateTicketCall(body)(it) }.also { if (it is ApiResult.Success) _itVersion.value += 1 }


    // ---- Helpdesk ticket actions ----------------------------
    // Each action runs its call through callUnit, wrapped in itChanged.

    suspend fun itReply(id: String, body: TicketReplyBody) = itChanged { callUnit { ItReplyCall(id, body)(it) } }
    suspend fun itRate(id: String, rating: Int, comment: String?) = itChanged { callUnit { ItRateCall(id, rating, comment)(it) } }
    suspend fun itReopen(id: String, reason: String?) = itChanged { callUnit { ItReopenCall(id, reason.orEmpty())(it) } }
    suspend fun itCancel(id: String, reason: String?) = itChanged { callUnit { ItCancelCall(id, reason)(it) } }
    /**
     * Close sends only the id, with no request body.
     */
    suspend fun itClose(id: String) = itChanged { callUnit { ItCloseCall(id)(it) } }
    suspend fun itApprove(id: String, note: String?) = itChanged { callUnit { ItApproveCall(id, note)(it) } }
    /**
     * Reject takes a non-null note while approve accepts null, so callers must collect a note
     * before rejecting.
     */
    suspend fun itReject(id: String, note: String) = itChanged { callUnit { ItRejectCall(id, note)(it) } }

    /**
     * Done carries a JSON result that may be null, Failed carries a message for the UI, and
     * Pending carries neither.
     */
    private sealed interface OpOutcome {
        data class Done(val json: JsonElement?) : OpOutcome
        data class Failed(val message: UiText) : OpOutcome
        object Pending : OpOutcome
    }

    /**
     * The defaults describe an idle state: nothing pending or failed, not syncing, and lastSync
     * null.
     */
    data class SyncState(val pending: Int = 0, val failed: Int = 0, val syncing: Boolean = false, val lastSync: String? = null)
}
