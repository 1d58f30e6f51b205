/*
 * Replacement of the HR server for tests and local runs: leaves, generic requests, attendance and
 * punches, payslips, the manager's team and its approvals, trainings and reviews.
 */
package com.telnerio.stubs

import com.telnerio.mobile.data.model.AttendanceDay
import com.telnerio.mobile.data.model.CreateLeaveRequest
import com.telnerio.mobile.data.model.DecisionRequest
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.LeavePlanMatch
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeavePreviewRequest
import com.telnerio.mobile.data.model.LeaveRequestItem
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.NewRequestBody
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.RequestItem
import com.telnerio.mobile.data.model.Substitute
import com.telnerio.mobile.data.model.Substitution
import com.telnerio.mobile.data.model.TeamMember
import com.telnerio.mobile.data.model.TeamRequest
import com.telnerio.mobile.data.model.TodayAttendance
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth

val STATUS_TEXT = mapOf(1 to "Pending", 2 to "Approved", 3 to "Rejected", 4 to "Cancelled")

/** Attendance status codes by AttendanceDay.status (TeamMember.todayStatus carries the code). */
val ATTENDANCE_CODE = listOf("", "Present", "Late", "Absent", "OnLeave", "Weekend", "NotCheckedIn", "MissingCheckOut")

fun Routes.hrRoutes() {
    // ---- leaves -------------------------------------------------------------------------------
    get("leaves/types") { _ -> Seed.leaveTypes.map { LeaveType(it.id, it.name) } }
    get("leaves/balances") { c -> c.state.balances(c.me, c.query("year")?.toIntOrNull() ?: c.state.today().year) }
    get("leaves/requests") { c ->
        c.state.leaves.filter { it.userId == c.me.id }.sortedByDescending { it.start }.map { c.state.leaveItem(it) }
    }
    post("leaves/preview") { c ->
        val b = c.body<LeavePreviewRequest>()
        c.state.preview(c.me, b.leaveTypeId, b.startDate, b.endDate, b.substituteEmployeeId, c.field("dayType"))
    }
    post("leaves/requests") { c ->
        val b = c.body<CreateLeaveRequest>()
        val p = c.state.preview(c.me, b.leaveTypeId, b.startDate, b.endDate, b.substituteEmployeeId, c.field("dayType"))
        val type = Seed.leaveType(b.leaveTypeId)
        if (p.days <= 0.0) bad("The chosen dates have no working days")
        if (!p.conflicts.isNullOrEmpty()) conflict("Overlaps another leave request: ${p.conflicts!!.first()}")
        if (type.requiresSubstitute && b.substituteEmployeeId.isNullOrBlank()) bad("A substitute is required for ${type.name}")
        if ((p.remaining ?: 0.0) < 0.0) bad("Not enough ${type.name} balance")
        val leave = Leave(
            c.state.newId("lv"), c.me.id, type.id, parseDate(b.startDate, "startDate"), parseDate(b.endDate, "endDate"),
            p.days, b.reason, b.substituteEmployeeId?.takeIf { it.isNotBlank() }, c.state.nowIso(),
        )
        c.state.leaves += leave
        c.state.notify(c.me.managerId, "LeaveRequest", "Leave request", "${c.me.fullName}: ${type.name} ${leave.start} – ${leave.end}")
        IdResponse(leave.id)
    }
    post("leaves/requests/{id}/cancel") { c ->
        val leave = c.state.leaves.firstOrNull { it.id == c.path("id") && it.userId == c.me.id } ?: notFound("Leave request")
        if (leave.status != 1 && !(leave.status == 2 && leave.start.isAfter(c.state.today())))
            conflict("This request can no longer be cancelled")
        leave.status = 4
        null
    }
    get("leaves/planned") { c ->
        Seed.plannedLeaves(c.state.today()).filter { it.userId == c.me.id }
            .map { PlannedLeave(it.start.toString(), it.end.toString(), it.substituteId, it.typeId, Seed.leaveType(it.typeId).name) }
    }
    get("leaves/substitutes") { c ->
        c.state.users.filter { it.id != c.me.id && it.department == c.me.department }.map { Substitute(it.id, it.fullName) }
    }
    get("leaves/substitutions") { c ->
        c.state.leaves.filter { it.substituteId == c.me.id && it.status in 1..2 }.map {
            Substitution(
                id = it.id, employeeName = c.state.nameOf(it.userId), leaveTypeName = Seed.leaveType(it.typeId).name,
                startDate = it.start.toString(), endDate = it.end.toString(),
            )
        }
    }

    // ---- generic requests ---------------------------------------------------------------------
    get("requests") { c ->
        c.state.requests.filter { it.userId == c.me.id }.sortedByDescending { it.createdAt }.map { c.state.requestItem(it) }
    }
    post("requests") { c ->
        val b = c.body<NewRequestBody>()
        val type = need(b.type, "type")
        when (type) {
            "Advance" -> if ((b.amount ?: 0.0) <= 0.0) bad("amount is required")
            "Permission" -> parseDate(b.startDate, "startDate")
            "Letter", "Other" -> need(b.reason, "reason")
            else -> bad("Unknown request type $type")
        }
        val fields = Http.gson.toJsonTree(b).asJsonObject
        val req = Req(c.state.newId("rq"), c.me.id, type, fields, c.state.nowIso())
        c.state.requests += req
        c.state.notify(c.me.managerId, "Request", "New request", "${c.me.fullName}: $type")
        IdResponse(req.id)
    }
    post("requests/{id}/cancel") { c ->
        val req = c.state.requests.firstOrNull { it.id == c.path("id") && it.userId == c.me.id } ?: notFound("Request")
        if (req.status != 1) conflict("Only pending requests can be cancelled")
        req.status = 4
        null
    }

    // ---- attendance ---------------------------------------------------------------------------
    get("attendance") { c ->
        val month = YearMonth.of(need(c.query("year"), "year").toInt(), need(c.query("month"), "month").toInt())
        val last = minOf(month.atEndOfMonth(), c.state.today())
        generateSequence(month.atDay(1)) { it.plusDays(1) }.takeWhile { !it.isAfter(last) }
            .map { c.state.attendanceDay(c.me, it) }.toList()
    }
    get("attendance/punch-status") { c -> c.state.punchStatus(c.me) }
    post("attendance/punch") { c ->
        val b = c.body<PunchRequest>()
        val u = c.me
        if (u.mobileAttendance == "None") throw HttpError(403, "Mobile attendance is not enabled for you")
        if (b.isMock) bad("Mock locations are not accepted")
        if (u.mobileAttendance == "Geofence" && distanceMeters(b.latitude, b.longitude, Seed.OFFICE_LAT, Seed.OFFICE_LNG) > Seed.OFFICE_RADIUS_M)
            bad("You are outside the office area")
        val at = c.clientTime
        val day = LocalDate.parse(at.take(10))
        val punch = c.state.punches.firstOrNull { it.userId == u.id && it.date == day }
            ?: Punch(u.id, day).also { c.state.punches += it }
        val type = if (punch.checkIn == null) "CheckIn" else "CheckOut"
        if (type == "CheckIn") punch.checkIn = at.substring(11, 16) else punch.checkOut = at.substring(11, 16)
        PunchResponse(success = true, type = type, time = at.substring(11, 16),
            message = if (type == "CheckIn") "Checked in at ${punch.checkIn}" else "Checked out at ${punch.checkOut}", deviceToken = null)
    }

    // ---- payslips -----------------------------------------------------------------------------
    get("payslips") { c -> Seed.payslips(c.me.id, c.state.today()).sortedByDescending { it.runId }.map { it.summary() } }
    get("payslips/{runId}/{lineId}") { c ->
        (Seed.payslips(c.me.id, c.state.today()).firstOrNull { it.runId == c.path("runId") && it.lineId == c.path("lineId") }
            ?: notFound("Payslip")).detail()
    }

    // ---- team (managers) ----------------------------------------------------------------------
    get("team") { c ->
        val today = c.state.today()
        c.state.team(c.me).map { m ->
            val day = c.state.attendanceDay(m, today)
            TeamMember(id = m.id, fullName = m.fullName, jobTitle = m.jobTitle, todayStatus = ATTENDANCE_CODE[day.status],
                todayStatusText = day.statusText)
        }
    }
    get("team/requests") { c -> c.state.teamRequests(c.me) }
    post("team/requests/{id}/approve") { c -> c.state.decide(c, approve = true); null }
    post("team/requests/{id}/reject") { c -> c.state.decide(c, approve = false); null }

    get("trainings") { c -> Seed.trainings(c.me.id, c.state.today().year) }
    get("reviews") { c -> Seed.reviews(c.me.id, c.state.today().year) }
}

// ---- leave rules ------------------------------------------------------------------------------

/** Entitled per year minus approved (used) and pending days of that year. */
fun HrState.balances(user: User, year: Int): List<LeaveBalance> = Seed.leaveTypes.filter { it.entitled != null }.map { t ->
    val mine = leaves.filter { it.userId == user.id && it.typeId == t.id && it.start.year == year }
    val used = mine.filter { it.status == 2 }.sumOf { it.days }
    val pending = mine.filter { it.status == 1 }.sumOf { it.days }
    LeaveBalance(leaveTypeName = t.name, entitled = t.entitled, used = used, pending = pending, remaining = t.entitled!! - used - pending)
}

/** dayType full (default), half or quarter; a half or quarter day is one date. */
fun HrState.preview(user: User, typeId: String?, start: String?, end: String?, substituteId: String?, dayType: String?): LeavePreview {
    val type = Seed.leaveType(typeId)
    val from = parseDate(start, "startDate")
    val to = parseDate(end, "endDate")
    if (to.isBefore(from)) bad("End date is before start date")
    if (substituteId != null && substituteId.isNotBlank() && user(substituteId) == null) bad("Unknown substitute")
    val share = when (dayType ?: "full") {
        "full" -> 1.0
        "half" -> 0.5
        "quarter" -> 0.25
        else -> bad("Unknown day type $dayType")
    }
    if (share < 1.0 && from != to) bad("A half or quarter day must be a single date")
    val days = workingDays(from, to) * share
    val remaining = balances(user, from.year).firstOrNull { it.leaveTypeName == type.name }?.remaining?.minus(days)
    val conflicts = leaves.filter { it.userId == user.id && it.status in 1..2 && !it.start.isAfter(to) && !it.end.isBefore(from) }
        .map { "${Seed.leaveType(it.typeId).name} ${it.start} – ${it.end} (${STATUS_TEXT[it.status]})" }
    val subBusy = substituteId?.let { s -> leaves.any { it.userId == s && it.status in 1..2 && !it.start.isAfter(to) && !it.end.isBefore(from) } } == true
    val plan = Seed.plannedLeaves(today()).filter { it.userId == user.id }
    val match = plan.firstOrNull { it.start == from && it.end == to }
    return LeavePreview(
        days = days,
        remaining = remaining,
        warning = when {
            remaining != null && remaining < 0 -> "Exceeds your remaining ${type.name} balance"
            subBusy -> "Your substitute is on leave in this period"
            days == 0.0 -> "No working days in this period"
            else -> null
        },
        conflicts = conflicts.ifEmpty { null },
        requiresSubstitute = type.requiresSubstitute,
        plan = when {
            match != null -> LeavePlanMatch(true, "Matches your leave plan")
            plan.isNotEmpty() -> LeavePlanMatch(false, "Your plan: " + plan.joinToString { "${it.start} – ${it.end}" })
            else -> null
        },
    )
}

fun HrState.leaveItem(l: Leave) = LeaveRequestItem(
    id = l.id, leaveTypeName = Seed.leaveType(l.typeId).name, startDate = l.start.toString(), endDate = l.end.toString(),
    days = l.days, reason = l.reason, status = STATUS_TEXT[l.status], statusText = STATUS_TEXT[l.status], createdAt = l.createdAt,
    canCancel = l.status == 1 || (l.status == 2 && l.start.isAfter(today())),
)

fun HrState.requestItem(r: Req) = RequestItem(
    id = r.id, type = r.type, typeText = r.type, summary = r.summary(), status = STATUS_TEXT[r.status],
    statusText = STATUS_TEXT[r.status] + (r.note?.let { ": $it" } ?: ""), createdAt = r.createdAt, canCancel = r.status == 1,
)

/** One line from the request's own fields, e.g. "2026-12-20 – 2026-12-21 · 500.0 · reason". */
private fun Req.summary(): String = listOf("startDate", "endDate", "amount", "reason")
    .mapNotNull { k -> fields.get(k)?.takeIf { !it.isJsonNull }?.asString }.joinToString(" · ")

/** Pending leaves and requests of the manager's reports, oldest first. */
fun HrState.teamRequests(manager: User): List<TeamRequest> {
    val ids = team(manager).map { it.id }.toSet()
    val ls = leaves.filter { it.userId in ids && it.status == 1 }.map {
        TeamRequest(id = it.id, type = "Leave", typeText = Seed.leaveType(it.typeId).name, employeeName = nameOf(it.userId),
            startDate = it.start.toString(), endDate = it.end.toString(), days = it.days, reason = it.reason, createdAt = it.createdAt)
    }
    val rs = requests.filter { it.userId in ids && it.status == 1 }.map {
        TeamRequest(id = it.id, type = it.type, typeText = it.type, employeeName = nameOf(it.userId), startDate = it.fields.get("startDate")?.asString,
            endDate = it.fields.get("endDate")?.asString, reason = it.summary(), createdAt = it.createdAt)
    }
    return (ls + rs).sortedBy { it.createdAt }
}

private fun HrState.decide(c: Call, approve: Boolean) {
    val note = c.body<DecisionRequest>().note
    if (!approve && note.isNullOrBlank()) bad("A note is required to reject")
    val ids = team(c.me).map { it.id }.toSet()
    val status = if (approve) 2 else 3
    val verb = if (approve) "approved" else "rejected"
    leaves.firstOrNull { it.id == c.path("id") && it.userId in ids }?.let { l ->
        if (l.status != 1) conflict("This request was already decided")
        l.status = status; l.note = note
        notify(l.userId, "LeaveDecision", "Leave $verb", "${Seed.leaveType(l.typeId).name} ${l.start} – ${l.end} was $verb")
        return
    }
    val r = requests.firstOrNull { it.id == c.path("id") && it.userId in ids } ?: notFound("Request")
    if (r.status != 1) conflict("This request was already decided")
    r.status = status; r.note = note
    notify(r.userId, "RequestDecision", "Request $verb", "${r.type} was $verb")
}

// ---- attendance rules -------------------------------------------------------------------------

/** 1 present, 2 late, 3 absent, 4 on leave, 5 weekend, 6 not yet (today, no punch), 7 missing check-out. */
fun HrState.attendanceDay(user: User, date: LocalDate): AttendanceDay {
    val p = punches.firstOrNull { it.userId == user.id && it.date == date }
    val late = p?.checkIn?.let { LocalTime.parse(it).toSecondOfDay() / 60 - Seed.WORK_START.toSecondOfDay() / 60 }?.coerceAtLeast(0) ?: 0
    val status = when {
        p?.checkIn != null && p.checkOut == null && date.isBefore(today()) -> 7
        p?.checkIn != null -> if (late > 0) 2 else 1
        leaves.any { it.userId == user.id && it.status == 2 && !date.isBefore(it.start) && !date.isAfter(it.end) } -> 4
        isWeekend(date) -> 5
        date == today() -> 6
        else -> 3
    }
    val text = listOf("", "Present", "Late", "Absent", "On leave", "Weekend", "Not checked in", "Missing check-out")[status]
    return AttendanceDay(date = date.toString(), status = status, statusText = text, checkIn = p?.checkIn, checkOut = p?.checkOut, lateMinutes = late)
}

fun HrState.todayAttendance(user: User): TodayAttendance = attendanceDay(user, today()).let {
    TodayAttendance(status = it.status, statusText = it.statusText, checkIn = it.checkIn, checkOut = it.checkOut, lateMinutes = it.lateMinutes)
}

fun HrState.punchStatus(user: User): PunchStatus {
    val p = punches.firstOrNull { it.userId == user.id && it.date == today() }
    return PunchStatus(
        mode = user.mobileAttendance,
        todayState = when {
            p?.checkOut != null -> "CheckOut"
            p?.checkIn != null -> "CheckIn"
            else -> null
        },
        todayCheckIn = p?.checkIn, todayCheckOut = p?.checkOut, day = null,
    )
}

/** Great-circle distance in metres. */
fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 2 * r * Math.asin(Math.sqrt(a))
}
