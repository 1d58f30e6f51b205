/*
 * Replacement of the HR server for tests and local runs: customer visits (the visits/ endpoints, the writes the
 * app queues offline) and field service engineering (esm/ endpoints: tickets, engineer visits, parts,
 * reports, equipment).
 */
package com.telnerio.stubs

import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.EsmCommentBody
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.data.model.EsmEvent
import com.telnerio.mobile.data.model.EsmFile
import com.telnerio.mobile.data.model.EsmFileBody
import com.telnerio.mobile.data.model.EsmFilesBody
import com.telnerio.mobile.data.model.EsmHistory
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmLocationBody
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmNewTicketBody
import com.telnerio.mobile.data.model.EsmPart
import com.telnerio.mobile.data.model.EsmPartBody
import com.telnerio.mobile.data.model.EsmPlanBody
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmResolveBody
import com.telnerio.mobile.data.model.EsmStatusBody
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.EsmVisit
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.NewCustomerRequest
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.ReasonRequest
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitLocationRequest
import com.telnerio.mobile.data.model.VisitSummary
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.Base64

class CustomerRec(
    val id: String, val name: String, val code: String, val typeId: String?, val area: String?, val address: String?,
    val phone: String?, val contactPerson: String?, val contactTitle: String?, val lat: Double?, val lng: Double?,
    val ownerId: String?, var status: String = "Active",
)

class VisitRec(
    val id: String, val userId: String, var customerId: String, var plannedDate: LocalDate, var purposeId: String?,
    var planNote: String?, val unplanned: Boolean = false, var status: String = "Planned", val plannedBy: String? = null,
    var checkInAt: String? = null, var checkOutAt: String? = null, var far: Boolean = false,
    var outcome: String? = null, var notes: String? = null, var contactMet: String? = null,
    var followUp: Boolean = false, var followUpDate: String? = null, var cancelReason: String? = null,
)

class EquipmentRec(
    val id: String, val assetNo: String, val modelName: String, val manufacturer: String, val serialNumber: String,
    val customerName: String, val siteName: String, val department: String, val location: String,
    val lat: Double, val lng: Double, var status: String, val coverageText: String, val laborCovered: Boolean,
    val partsCovered: Boolean, val warrantyEnd: String?, val nextPmDue: String?, val lastPmDate: String?,
)

class EsmPartRec(val id: String, val partId: String?, val name: String, val partNo: String?, val quantity: Double,
                 val serialOrLot: String?, val visitId: String?, val byId: String, val covered: Boolean)

class EsmTicketRec(
    val id: String, val number: String, val equipmentId: String, val title: String, val description: String?,
    val type: String, val priority: String, val openedAt: String, val reporterName: String?, val reporterPhone: String?,
    val engineerIds: MutableList<String>, var status: String, var equipmentDown: Boolean, val isRepeat: Boolean = false,
    var waitReason: String? = null, var failureCategory: String? = null, var rootCause: String? = null,
    var correctiveAction: String? = null, var finalResult: String? = null,
    val events: MutableList<EsmEvent> = mutableListOf(), val parts: MutableList<EsmPartRec> = mutableListOf(),
    val files: MutableList<Pair<String?, FileRec>> = mutableListOf(), // visitId to file
)

class EsmVisitRec(
    val id: String, val ticketId: String, val engineerId: String, val plannedAt: String, var status: String = "Planned",
    var arrivedAt: String? = null, var leftAt: String? = null, var distanceMeters: Double? = null,
    var report: EsmReportBody? = null,
)

private val ESM_DONE = setOf("Resolved", "Closed", "Cancelled")

fun Routes.fieldRoutes() {
    // ---- customer visits ----------------------------------------------------------------------
    get("visits/meta") { _ -> Seed.visitMeta }
    get("visits/summary") { c -> c.state.visitSummary(c.me) }
    get("visits") { c ->
        // from/to are optional (the app may ask for all of its visits).
        val from = c.query("from")?.let { parseDate(it, "from") } ?: LocalDate.MIN
        val to = c.query("to")?.let { parseDate(it, "to") } ?: LocalDate.MAX
        c.state.visits.filter { it.userId == c.me.id && !it.plannedDate.isBefore(from) && !it.plannedDate.isAfter(to) }
            .sortedWith(compareBy({ it.plannedDate }, { it.checkInAt })).map { c.state.visit(it) }
    }
    get("visits/customers") { c ->
        val q = c.query("q")?.trim().orEmpty()
        c.state.customers.filter { it.status == "Active" || it.ownerId == c.me.id }.filter { x ->
            q.isEmpty() || listOf(x.name, x.code, x.area, x.contactPerson, x.phone).any { it?.contains(q, true) == true }
        }.map { c.state.customer(it, c.me) }
    }
    post("visits/customers") { c ->
        val b = c.body<NewCustomerRequest>()
        val name = need(b.name, "name")
        if (c.state.customers.any { it.name.equals(name.trim(), true) }) conflict("A customer named $name exists already")
        if (b.customerTypeId != null && Seed.visitMeta.customerTypes.orEmpty().none { it.id == b.customerTypeId }) bad("Unknown customer type")
        val cust = CustomerRec(
            c.state.newId("cu"), name.trim(), "C-${100 + c.state.customers.size + 1}", b.customerTypeId, b.area,
            b.address, b.phone, b.contactPerson, b.contactTitle, null, null, c.me.id, status = "Pending",
        )
        c.state.customers += cust
        IdResponse(cust.id)
    }
    post("visits") { c ->
        val b = c.body<PlanVisitRequest>()
        val cust = c.state.customerFor(b.customerId)
        val date = parseDate(b.date, "date")
        if (date.isBefore(c.state.today())) bad("A visit cannot be planned in the past")
        if (c.state.visits.any { it.userId == c.me.id && it.customerId == cust.id && it.plannedDate == date && it.status == "Planned" })
            conflict("${cust.name} is already planned on $date")
        val v = VisitRec(c.state.newId("v"), c.me.id, cust.id, date, c.state.purpose(b.purposeId), b.note, plannedBy = c.me.fullName)
        c.state.visits += v
        IdResponse(v.id)
    }
    post("visits/{id}/update") { c ->
        val v = c.myVisit()
        if (v.status != "Planned") conflict("Only planned visits can be changed")
        val b = c.body<PlanVisitRequest>()
        val date = parseDate(b.date, "date")
        if (date.isBefore(c.state.today())) bad("A visit cannot be planned in the past")
        v.customerId = c.state.customerFor(b.customerId).id
        v.plannedDate = date; v.purposeId = c.state.purpose(b.purposeId); v.planNote = b.note
        null
    }
    post("visits/{id}/cancel") { c ->
        val v = c.myVisit()
        if (v.status != "Planned") conflict("Only planned visits can be cancelled")
        v.cancelReason = need(c.body<ReasonRequest>().reason, "reason")
        v.status = "Cancelled"
        null
    }
    post("visits/{id}/delete") { c ->
        val v = c.myVisit()
        if (v.status != "Planned") conflict("Only planned visits can be deleted")
        c.state.visits -= v
        null
    }
    post("visits/{id}/checkin") { c ->
        val v = c.myVisit()
        if (v.status != "Planned" || v.plannedDate.isAfter(c.state.today())) conflict("This visit cannot be started")
        c.state.startVisit(c, v, c.body<VisitLocationRequest>().let { Loc(it.latitude, it.longitude, it.isMock) })
    }
    post("visits/unplanned") { c ->
        val b = c.body<UnplannedVisitRequest>()
        val cust = c.state.customerFor(b.customerId)
        // Starts today's open plan for that customer if there is one.
        val plan = c.state.visits.firstOrNull {
            it.userId == c.me.id && it.customerId == cust.id && it.status == "Planned" && !it.plannedDate.isAfter(c.state.today())
        }
        val v = plan ?: VisitRec(c.state.newId("v"), c.me.id, cust.id, c.state.today(), c.state.purpose(b.purposeId), null, unplanned = true)
        val loc = Loc(b.latitude ?: bad("Location is required"), b.longitude ?: bad("Location is required"), b.isMock)
        c.state.startVisit(c, v, loc).also { if (plan == null) c.state.visits += v }
    }
    post("visits/{id}/checkout") { c ->
        val v = c.myVisit()
        if (v.status != "InProgress") conflict("This visit is not in progress")
        val b = c.body<CheckOutRequest>()
        val outcome = need(b.outcome, "outcome")
        if (Seed.visitMeta.outcomes.orEmpty().none { it.code == outcome }) bad("Unknown outcome")
        if (Seed.visitMeta.outcomes.orEmpty().first { it.code == outcome }.asksValue) need(b.value, "value")
        if (b.followUp && b.followUpDate.isNullOrBlank()) bad("followUpDate is required for a follow-up")
        v.status = "Completed"; v.checkOutAt = c.clientTime; v.outcome = outcome; v.notes = b.notes
        v.contactMet = b.contactMet; v.followUp = b.followUp; v.followUpDate = b.followUpDate
        null
    }

    // ---- field service (ESM) ------------------------------------------------------------------
    get("esm/meta") { c -> Seed.esmMeta.copy(enabled = c.me.esm, isEngineer = c.me.esm, canCreate = c.me.esm) }
    get("esm/tasks") { c ->
        val done = c.query("filter") == "done"
        c.state.esmTickets.filter { c.me.id in it.engineerIds && (it.status in ESM_DONE) == done }
            .sortedByDescending { it.openedAt }.map { c.state.task(it) }
    }
    get("esm/tickets/{id}") { c -> c.state.esmTicket(c.esmTicketRec(), c.me) }
    post("esm/tickets") { c ->
        val b = c.body<EsmNewTicketBody>()
        val eq = c.state.equipment.firstOrNull { it.id == b.equipmentId } ?: bad("Unknown equipment")
        val title = need(b.title, "title")
        c.state.esmTickets.firstOrNull { it.equipmentId == eq.id && it.status !in ESM_DONE }
            ?.let { conflict("${eq.assetNo} already has open ticket ${it.number}") }
        if (b.priority != null && Seed.esmMeta.priorities.orEmpty().none { it.code == b.priority }) bad("Unknown priority")
        val repeat = c.state.esmTickets.any { it.equipmentId == eq.id && LocalDateTime.parse(it.openedAt).isAfter(c.state.now().minusDays(30)) }
        val t = EsmTicketRec(
            c.state.newId("es"), "SR-${3000 + c.state.esmTickets.size + 1}", eq.id, title, b.description,
            b.type ?: "Corrective", b.priority ?: "Normal", c.state.nowIso(), c.me.fullName, null,
            if (b.assignToMe) mutableListOf(c.me.id) else mutableListOf(), if (b.assignToMe) "Assigned" else "Open",
            b.equipmentDown, isRepeat = repeat,
        )
        if (b.equipmentDown) eq.status = "Down"
        t.event(c, "Created", "Ticket opened by ${c.me.fullName}")
        c.state.esmTickets += t
        EsmIdResponse(t.id)
    }
    post("esm/tickets/{id}/status") { c ->
        val t = c.workable()
        val b = c.body<EsmStatusBody>()
        val status = need(b.status, "status")
        if (status !in setOf("InProgress", "WaitingParts", "WaitingCustomer")) bad("Unknown status $status")
        t.waitReason = if (status == "InProgress") null else need(b.reason, "reason")
        t.status = status
        t.event(c, "Status", statusText(status) + (t.waitReason?.let { ": $it" } ?: ""))
        null
    }
    post("esm/tickets/{id}/comment") { c ->
        val t = c.esmTicketRec()
        t.event(c, "Comment", need(c.body<EsmCommentBody>().text, "text"))
        null
    }
    post("esm/tickets/{id}/visits") { c ->
        val t = c.workable()
        val mine = c.state.esmVisits.filter { it.ticketId == t.id && it.engineerId == c.me.id }
        if (mine.any { it.status == "InProgress" }) conflict("You already have a visit in progress on this ticket")
        val open = mine.firstOrNull { it.status == "Planned" }
        if (open != null) return@post EsmIdResponse(open.id)
        val plannedAt = c.body<EsmPlanBody>().plannedAt?.takeIf { it.isNotBlank() } ?: c.state.nowIso()
        val v = EsmVisitRec(c.state.newId("ev"), t.id, c.me.id, plannedAt)
        c.state.esmVisits += v
        t.event(c, "Visit", "Visit planned for $plannedAt")
        EsmIdResponse(v.id)
    }
    post("esm/visits/{id}/check-in") { c ->
        val v = c.myEsmVisit()
        if (v.status != "Planned") conflict("This visit cannot be started")
        val b = c.body<EsmLocationBody>()
        val t = c.state.esmTickets.first { it.id == v.ticketId }
        val eq = c.state.equipment.first { it.id == t.equipmentId }
        v.status = "InProgress"; v.arrivedAt = c.state.nowIso()
        v.distanceMeters = if (b.latitude != null && b.longitude != null) distanceMeters(b.latitude!!, b.longitude!!, eq.lat, eq.lng) else null
        if (t.status in setOf("Open", "Assigned")) t.status = "InProgress"
        t.event(c, "Visit", "Arrived on site")
        null
    }
    post("esm/visits/{id}/cancel") { c ->
        val v = c.myEsmVisit()
        if (v.status !in setOf("Planned", "InProgress")) conflict("This visit is already finished")
        v.status = "Cancelled"
        null
    }
    post("esm/tickets/{ticketId}/visits/{id}/report") { c ->
        val v = c.myEsmVisit()
        val t = c.state.esmTickets.first { it.id == v.ticketId }
        if (t.id != c.path("ticketId")) notFound("Visit")
        if (v.status != "InProgress") conflict("Check in before writing the report")
        val b = c.body<EsmReportBody>()
        val result = need(b.result, "result")
        if (Seed.esmMeta.results.orEmpty().none { it.code == result }) bad("Unknown result")
        need(b.workDone, "workDone")
        b.photos.orEmpty().forEach { t.files += v.id to c.file(it) }
        v.report = b; v.status = "Completed"; v.leftAt = c.state.nowIso()
        b.equipmentStatus?.takeIf { it.isNotBlank() }?.let { s -> c.state.equipment.first { it.id == t.equipmentId }.status = s }
        if (result == "NeedsParts") { t.status = "WaitingParts"; t.waitReason = b.findings }
        t.event(c, "Report", "Visit report: ${Seed.esmMeta.results.orEmpty().first { it.code == result }.text}")
        null
    }
    post("esm/tickets/{id}/files") { c ->
        val t = c.esmTicketRec()
        val b = c.body<EsmFilesBody>()
        if (b.files.isNullOrEmpty()) bad("No files")
        if (b.visitId != null && c.state.esmVisits.none { it.id == b.visitId && it.ticketId == t.id }) bad("Unknown visit")
        b.files.forEach { t.files += b.visitId to c.file(it) }
        t.event(c, "Files", "${b.files.size} file(s) added")
        null
    }
    post("esm/tickets/{id}/parts") { c ->
        val t = c.workable()
        val b = c.body<EsmPartBody>()
        val lookup = b.partId?.let { id -> Seed.esmMeta.parts.orEmpty().firstOrNull { it.id == id } ?: bad("Unknown part") }
        val name = lookup?.name ?: need(b.partName, "partName")
        val qty = b.quantity ?: 1.0
        if (qty <= 0) bad("Quantity must be positive")
        val eq = c.state.equipment.first { it.id == t.equipmentId }
        t.parts += EsmPartRec(c.state.newId("p"), lookup?.id, name, lookup?.id?.uppercase(), qty, b.serialOrLot, b.visitId, c.me.id, eq.partsCovered)
        t.event(c, "Part", "$qty × $name")
        null
    }
    delete("esm/parts/{id}") { c ->
        val t = c.state.esmTickets.firstOrNull { t -> t.parts.any { it.id == c.path("id") } } ?: notFound("Part")
        if (c.me.id !in t.engineerIds || t.status in ESM_DONE) conflict("This ticket cannot be changed")
        t.parts.removeIf { it.id == c.path("id") }
        null
    }
    post("esm/tickets/{id}/resolve") { c ->
        val t = c.workable()
        if (c.state.esmVisits.any { it.ticketId == t.id && it.status == "InProgress" }) conflict("Finish the visit report first")
        val b = c.body<EsmResolveBody>()
        t.failureCategory = need(b.failureCategory, "failureCategory")
        t.rootCause = b.rootCause
        t.correctiveAction = need(b.correctiveAction, "correctiveAction")
        t.finalResult = need(b.finalResult, "finalResult")
        val eq = c.state.equipment.first { it.id == t.equipmentId }
        eq.status = b.equipmentStatus?.takeIf { it.isNotBlank() } ?: "Operational"
        t.equipmentDown = eq.status == "Down"
        t.status = "Resolved"; t.waitReason = null
        t.event(c, "Resolved", "Resolved: ${t.finalResult}" + (b.customerConfirmedBy?.let { ", confirmed by $it" } ?: ""))
        null
    }
    post("esm/tickets/{id}/close") { c ->
        val t = c.esmTicketRec()
        if (t.status != "Resolved") conflict("Only resolved tickets can be closed")
        t.status = "Closed"
        t.event(c, "Closed", "Closed by ${c.me.fullName}")
        null
    }
    get("esm/equipment/scan") { c ->
        val code = need(c.query("code"), "code").trim().substringAfterLast('/')
        val eq = c.state.equipment.firstOrNull { it.assetNo.equals(code, true) || it.serialNumber.equals(code, true) || it.id == code }
            ?: notFound("Equipment $code")
        c.state.equipmentCard(eq, c.me)
    }
    get("esm/equipment/{id}") { c ->
        c.state.equipmentCard(c.state.equipment.firstOrNull { it.id == c.path("id") } ?: notFound("Equipment"), c.me)
    }
}

// ---- visit rules ------------------------------------------------------------------------------

private class Loc(val lat: Double, val lng: Double, val isMock: Boolean)

private fun Call.myVisit(): VisitRec = state.visits.firstOrNull { it.id == path("id") && it.userId == me.id } ?: notFound("Visit")

private fun HrState.customerFor(id: String?): CustomerRec =
    customers.firstOrNull { it.id == need(id, "customerId") } ?: bad("Unknown customer")

private fun HrState.purpose(id: String?): String? =
    id?.takeIf { it.isNotBlank() }?.also { p -> if (Seed.visitMeta.purposes.orEmpty().none { it.id == p }) bad("Unknown purpose") }

private fun HrState.startVisit(c: Call, v: VisitRec, loc: Loc): CheckInResponse {
    if (loc.isMock) bad("Mock locations are not accepted")
    if (visits.any { it.userId == c.me.id && it.status == "InProgress" && it.id != v.id }) conflict("Check out of your current visit first")
    val cust = customers.first { it.id == v.customerId }
    val distance = if (cust.lat != null && cust.lng != null) distanceMeters(loc.lat, loc.lng, cust.lat, cust.lng) else null
    v.status = "InProgress"; v.checkInAt = c.clientTime
    v.far = distance != null && distance > Seed.visitMeta.radiusMeters
    return CheckInResponse(
        visitId = v.id, status = "Ok", distanceMeters = distance,
        message = if (v.far) "Started ${distance!!.toInt()} m away from ${cust.name}" else "Visit to ${cust.name} started",
    )
}

fun HrState.visit(v: VisitRec): Visit {
    val cust = customers.first { it.id == v.customerId }
    val today = today()
    val status = if (v.status == "Planned" && v.plannedDate.isBefore(today)) "Missed" else v.status
    return Visit(
        id = v.id, customerId = cust.id, customerName = cust.name,
        customerType = Seed.visitMeta.customerTypes.orEmpty().firstOrNull { it.id == cust.typeId }?.name, area = cust.area,
        plannedDate = v.plannedDate.toString(), purposeId = v.purposeId,
        purpose = Seed.visitMeta.purposes.orEmpty().firstOrNull { it.id == v.purposeId }?.name, planNote = v.planNote,
        unplanned = v.unplanned, status = status, statusText = if (status == "InProgress") "In progress" else status,
        checkInAt = v.checkInAt, checkOutAt = v.checkOutAt, locationText = cust.address, far = v.far, outcome = v.outcome,
        outcomeText = Seed.visitMeta.outcomes.orEmpty().firstOrNull { it.code == v.outcome }?.text, plannedBy = v.plannedBy,
        canStart = v.status == "Planned" && !v.plannedDate.isAfter(today),
        canCheckOut = v.status == "InProgress", canEdit = v.status == "Planned" && !v.plannedDate.isBefore(today),
        needsReview = v.far || cust.status == "Pending", followUp = v.followUp, notes = v.notes, contactMet = v.contactMet,
        followUpDate = v.followUpDate,
    )
}

fun HrState.customer(x: CustomerRec, me: User) = Customer(
    id = x.id, name = x.name, code = x.code, typeName = Seed.visitMeta.customerTypes.orEmpty().firstOrNull { it.id == x.typeId }?.name,
    area = x.area, address = x.address, phone = x.phone, contactPerson = x.contactPerson, contactTitle = x.contactTitle,
    hasLocation = x.lat != null, status = x.status, statusText = if (x.status == "Pending") "Awaiting review" else x.status,
    lastVisit = visits.filter { it.customerId == x.id && it.status == "Completed" }.maxOfOrNull { it.checkInAt!!.take(10) },
    mine = x.ownerId == me.id,
)

/** This month's completed visits: internal/external by purpose, distinct days, km between stops of a day. */
fun HrState.visitSummary(me: User): VisitSummary {
    val today = today()
    val done = visits.filter { it.userId == me.id && it.status == "Completed" && it.checkInAt != null }
        .filter { LocalDate.parse(it.checkInAt!!.take(10)).let { d -> d.year == today.year && d.month == today.month } }
        .sortedBy { it.checkInAt }
    val kind = { v: VisitRec -> Seed.purposeKinds[v.purposeId] }
    val km = done.groupBy { it.checkInAt!!.take(10) }.values.sumOf { day ->
        day.mapNotNull { v -> customers.first { it.id == v.customerId }.takeIf { it.lat != null } }
            .zipWithNext { a, b -> distanceMeters(a.lat!!, a.lng!!, b.lat!!, b.lng!!) }.sum() / 1000
    }
    return VisitSummary(
        year = today.year, month = today.monthValue, internalTarget = Seed.INTERNAL_TARGET, externalTarget = Seed.EXTERNAL_TARGET,
        internal = done.count { kind(it) == "internal" }, external = done.count { kind(it) == "external" },
        unclassified = done.count { kind(it) == null }, days = done.map { it.checkInAt!!.take(10) }.distinct().size,
        km = Math.round(km * 10) / 10.0,
    )
}

// ---- ESM rules --------------------------------------------------------------------------------

private fun Call.esmTicketRec(): EsmTicketRec {
    if (!me.esm) throw HttpError(403, "Field service is not enabled for you")
    return state.esmTickets.firstOrNull { it.id == path("id") } ?: notFound("Ticket")
}

/** A ticket the caller is assigned to and that is still open. */
private fun Call.workable(): EsmTicketRec = esmTicketRec().also {
    if (me.id !in it.engineerIds) throw HttpError(403, "You are not assigned to this ticket")
    if (it.status in ESM_DONE) conflict("This ticket is ${it.status.lowercase()}")
}

private fun Call.myEsmVisit(): EsmVisitRec = state.esmVisits.firstOrNull { it.id == path("id") && it.engineerId == me.id } ?: notFound("Visit")

private fun Call.file(f: EsmFileBody): FileRec {
    val size = try { Base64.getDecoder().decode(f.data.orEmpty()).size.toLong() } catch (e: IllegalArgumentException) { bad("File ${f.name} is not base64") }
    return FileRec(state.newId("f"), need(f.name, "file name"), f.contentType, size)
}

private fun EsmTicketRec.event(c: Call, kind: String, text: String) {
    events += EsmEvent(c.state.nowIso(), kind, text, c.me.fullName)
}

private fun statusText(s: String?) = when (s) {
    "InProgress" -> "In progress"
    "WaitingParts" -> "Waiting for parts"
    "WaitingCustomer" -> "Waiting for customer"
    else -> s
}

private fun EsmTicketRec.due(): LocalDateTime = LocalDateTime.parse(openedAt).plusHours(if (priority == "High" || equipmentDown) 24 else 72)

private fun HrState.sla(t: EsmTicketRec): Pair<String, Double> {
    val hours = ChronoUnit.MINUTES.between(now(), t.due()) / 60.0
    return (if (hours < 0) "Breached" else if (hours < 8) "AtRisk" else "OnTrack") to Math.round(hours * 10) / 10.0
}

fun HrState.task(t: EsmTicketRec): EsmTask {
    val eq = equipment.first { it.id == t.equipmentId }
    return EsmTask(
        id = t.id, number = t.number, title = t.title, type = t.type, typeText = t.type, priority = t.priority,
        priorityText = t.priority, status = t.status, statusText = statusText(t.status), assetNo = eq.assetNo,
        modelName = eq.modelName, customerName = eq.customerName, siteName = eq.siteName, openedAt = t.openedAt,
        resolutionDueAt = t.due().format(HrState.ISO), slaState = if (t.status in ESM_DONE) null else sla(t).first,
        coverageText = eq.coverageText, isRepeat = t.isRepeat, equipmentDown = t.equipmentDown,
    )
}

fun HrState.esmTicket(t: EsmTicketRec, me: User): EsmTicket {
    val eq = equipment.first { it.id == t.equipmentId }
    val open = t.status !in ESM_DONE
    val canWork = open && me.id in t.engineerIds
    return EsmTicket(
        id = t.id, number = t.number, title = t.title, description = t.description, type = t.type, typeText = t.type,
        priority = t.priority, priorityText = t.priority, status = t.status, statusText = statusText(t.status),
        equipmentId = eq.id, assetNo = eq.assetNo, modelName = eq.modelName, serialNumber = eq.serialNumber,
        customerName = eq.customerName, siteName = eq.siteName, department = eq.department, location = eq.location,
        address = eq.siteName, latitude = eq.lat, longitude = eq.lng, equipmentStatus = eq.status, equipmentStatusText = eq.status,
        coverageText = eq.coverageText, laborCovered = eq.laborCovered, partsCovered = eq.partsCovered,
        reporterName = t.reporterName, reporterPhone = t.reporterPhone, openedAt = t.openedAt,
        resolutionDueAt = t.due().format(HrState.ISO), slaState = if (open) sla(t).first else null,
        remainingHours = if (open) sla(t).second else null, waitReason = t.waitReason, isRepeat = t.isRepeat,
        pmChecklist = if (t.type == "Preventive") Seed.PM_CHECKLIST else null,
        engineers = t.engineerIds.mapNotNull { nameOf(it) },
        visits = esmVisits.filter { it.ticketId == t.id }.map { v ->
            val r = v.report
            EsmVisit(
                id = v.id, engineerName = nameOf(v.engineerId), mine = v.engineerId == me.id, plannedAt = v.plannedAt,
                status = v.status, statusText = statusText(v.status), arrivedAt = v.arrivedAt, leftAt = v.leftAt,
                distanceMeters = v.distanceMeters, workMinutes = r?.workMinutes ?: 0, findings = r?.findings, workDone = r?.workDone,
                result = r?.result, resultText = Seed.esmMeta.results.orEmpty().firstOrNull { it.code == r?.result }?.text,
                checklist = r?.checklist, customerName = r?.customerName, hasSignature = !r?.signature.isNullOrBlank(),
                photos = t.files.filter { it.first == v.id }.map { EsmFile(it.second.id, it.second.name, it.second.contentType, it.second.size) },
                canWork = canWork && v.engineerId == me.id && v.status in setOf("Planned", "InProgress"),
            )
        },
        parts = t.parts.map { EsmPart(it.id, it.name, it.partNo, it.quantity, it.serialOrLot, it.covered, nameOf(it.byId)) },
        events = t.events.toList(),
        failureCategory = t.failureCategory, rootCause = t.rootCause, correctiveAction = t.correctiveAction, finalResult = t.finalResult,
        canWork = canWork, canClose = t.status == "Resolved" && me.id in t.engineerIds,
    )
}

fun HrState.equipmentCard(eq: EquipmentRec, me: User): EsmEquipment {
    val open = esmTickets.firstOrNull { it.equipmentId == eq.id && it.status !in ESM_DONE }
    return EsmEquipment(
        id = eq.id, assetNo = eq.assetNo, modelName = eq.modelName, manufacturer = eq.manufacturer, serialNumber = eq.serialNumber,
        customerName = eq.customerName, siteName = eq.siteName, department = eq.department, location = eq.location,
        status = eq.status, statusText = eq.status, coverageText = eq.coverageText,
        coverageNote = if (eq.partsCovered) "Parts and labour covered" else if (eq.laborCovered) "Labour covered" else "Not covered",
        warrantyEnd = eq.warrantyEnd, nextPmDue = eq.nextPmDue, lastPmDate = eq.lastPmDate,
        openTicketId = open?.id, openTicketNumber = open?.number, canOpenTicket = open == null && me.esm,
        history = esmTickets.filter { it.equipmentId == eq.id }.sortedByDescending { it.openedAt }.map { t ->
            EsmHistory(t.id, t.number, t.type, statusText(t.status), t.title, t.openedAt,
                esmVisits.lastOrNull { it.ticketId == t.id && it.report != null }?.report?.result
                    ?.let { r -> Seed.esmMeta.results.orEmpty().firstOrNull { it.code == r }?.text })
        },
    )
}
