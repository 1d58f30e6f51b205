package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeaveRequestItem
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.NewRequestBody
import com.telnerio.mobile.data.model.NewTicketBody
import com.telnerio.mobile.data.model.PayslipDetail
import com.telnerio.mobile.data.model.PayslipSummary
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.RequestItem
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
import kotlinx.coroutines.flow.MutableStateFlow
import java.time.LocalDate
import java.time.LocalTime

class Repository(
    private val client: ApiClient,
    private val store: OfflineStore?,
) {
    /**
     * Counters only ever go up, and only after a successful write; the number carries no data
     * beyond "something changed".
     */
    private val _leavesVersion = MutableStateFlow(0)
    private val _requestsVersion = MutableStateFlow(0)
    private val _ticketsVersion = MutableStateFlow(0)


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
            { PunchResponse(success = true, time = now, type = if (clockIn) "CheckIn" else "CheckOut", message = "queued") },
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
    private fun today(): String = LocalDate.now().toString()

    // A status without a day counts as today's.
    private fun PunchStatus.isToday(): Boolean = day == null || day == today()

    // ---- leave ----

    suspend fun leaveTypes(): ApiResult<List<LeaveType>> = call { it.leaveTypes() }
    suspend fun leaveBalances(year: Int): ApiResult<List<LeaveBalance>> = call { it.leaveBalances(year) }
    suspend fun leaveRequests(): ApiResult<List<LeaveRequestItem>> = call { it.leaveRequests() }
    suspend fun leavePreview(typeId: String, start: String, end: String, substituteId: String? = null): ApiResult<LeavePreview> =
        call { it.leavePreview(typeId, start, end, substituteId) }

    // Data for the leave form: possible substitutes, planned leaves and substitutions.
    suspend fun leaveSubstitutes(): ApiResult<List<Substitute>> = call { it.leaveSubstitutes() }
    suspend fun plannedLeaves(): ApiResult<List<PlannedLeave>> = call { it.plannedLeaves() }
    suspend fun substitutions(): ApiResult<List<Substitution>> = call { it.substitutions() }

    /**
     * File a leave request directly through the API; it is not queued offline.
     * On success the leave version is bumped.
     */
    suspend fun createLeave(typeId: String, start: String, end: String, reason: String, substituteId: String? = null): ApiResult<IdResponse> {
        val r = call { it.createLeave(CreateLeaveBody(typeId, start, end, reason, substituteId)) }
        // Failed or errored calls leave the version unchanged.
        if (r is ApiResult.Success) _leavesVersion.value++
        return r
    }

    suspend fun cancelLeave(id: String): ApiResult<Unit> =
        callUnit { it.cancelLeave(id) }.also { if (it is ApiResult.Success) _leavesVersion.value++ }

    // ---- payslips ----

    suspend fun payslips(): ApiResult<List<PayslipSummary>> = call { it.payslips() }
    suspend fun payslip(runId: String, lineId: String): ApiResult<PayslipDetail> =
        call { it.payslip(runId, lineId) }

    // ---- team / approvals ----

    suspend fun team(): ApiResult<List<TeamMember>> = call { it.team() }
    suspend fun teamRequests(): ApiResult<List<TeamRequest>> = call { it.teamRequests() }
    suspend fun approve(id: String, note: String): ApiResult<Unit> =
        callUnit { it.approve(id, DecisionBody(note)) }
    suspend fun reject(id: String, note: String): ApiResult<Unit> =
        callUnit { it.reject(id, DecisionBody(note)) }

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
    suspend fun ticketFaq(q: String, categoryId: String): ApiResult<List<TicketFaq>> =
        call { it.ticketFaq(q, categoryId) }
    suspend fun ticketFaqSolved(id: String): ApiResult<Unit> = callUnit { it.ticketFaqSolved(id) }
    suspend fun tickets(): ApiResult<List<TicketItem>> = call { it.tickets() }
    suspend fun ticket(id: String): ApiResult<TicketDetail> = call { it.ticket(id) }
    suspend fun createTicket(body: NewTicketBody): ApiResult<TicketCreated> =
        call { it.createTicket(body) }.also { if (it is ApiResult.Success) ticketsChanged() }
    suspend fun replyTicket(id: String, body: TicketReplyBody): ApiResult<Unit> =
        callUnit { it.replyTicket(id, body) }.also { if (it is ApiResult.Success) ticketsChanged() }

}
