/*
 * Replacement of the HR server for tests and local runs: HR help-desk tickets (tickets/ endpoints) and the
 * IT service desk (it/ endpoints: tickets, approvals, knowledge base, asset scan).
 */
package com.telnerio.stubs

import com.telnerio.mobile.data.model.ItActions
import com.telnerio.mobile.data.model.ItApproval
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItAsset
import com.telnerio.mobile.data.model.ItFieldValue
import com.telnerio.mobile.data.model.ItFile
import com.telnerio.mobile.data.model.ItMessage
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.data.model.ItNoteBody
import com.telnerio.mobile.data.model.ItScan
import com.telnerio.mobile.data.model.ItTicketCreated
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.data.model.ItTicketItem
import com.telnerio.mobile.data.model.NewTicketBody
import com.telnerio.mobile.data.model.ReasonRequest
import com.telnerio.mobile.data.model.TicketActions
import com.telnerio.mobile.data.model.TicketCreated
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.data.model.TicketFaq
import com.telnerio.mobile.data.model.TicketFile
import com.telnerio.mobile.data.model.TicketFileBody
import com.telnerio.mobile.data.model.TicketItem
import com.telnerio.mobile.data.model.TicketMessage
import com.telnerio.mobile.data.model.TicketRateBody
import com.telnerio.mobile.data.model.TicketRatingOffer
import com.telnerio.mobile.data.model.TicketReplyBody
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID

class HelpTicket(
    val id: String, val number: String, val userId: String, val categoryId: String, val urgencyId: String?,
    val subject: String, val description: String, val createdAt: String,
    var status: String = "Open", var priority: String = "Normal",
    var resolution: String? = null, var resolvedAt: String? = null,
    var rating: Int? = null, var ratingComment: String? = null,
    val messages: MutableList<Msg> = mutableListOf(), val files: List<FileRec> = emptyList(),
)

class ItTicketRec(
    val id: String, val number: String, val requesterId: String, val type: String, val categoryId: String,
    val subject: String, val description: String, val impact: Int, val urgency: Int, val assetId: String?,
    val fields: Map<String, String>, val openedAt: String,
    var status: String = "New", var approverId: String? = null, var approvedAt: String? = null, var approvedBy: String? = null,
    var assigneeId: String? = null, var resolvedAt: String? = null, var resolution: String? = null,
    var cancelReason: String? = null, var rating: Int? = null, var ratingComment: String? = null,
    val messages: MutableList<Msg> = mutableListOf(), val files: List<FileRec> = emptyList(),
) {
    val priority: Int get() = impact + urgency - 1
}

private val HELP_OPEN = setOf("Open", "InProgress", "PendingEmployee")
private val IT_ACTIVE = setOf("New", "PendingApproval", "Open", "InProgress")
val PRIORITY_TEXT = listOf("", "Critical", "High", "Medium", "Low", "Planning")

fun Routes.ticketRoutes() {
    // ---- HR help desk -------------------------------------------------------------------------
    get("tickets") { c -> c.state.tickets.filter { it.userId == c.me.id }.sortedByDescending { it.createdAt }.map { it.item(c.state) } }
    get("tickets/meta") { _ -> Seed.ticketMeta() }
    get("tickets/faq") { c ->
        val q = c.query("q")?.trim().orEmpty()
        val cat = c.query("categoryId")
        Seed.faqs.filter { f ->
            (cat.isNullOrBlank() || f.categoryId == cat) &&
                (q.isEmpty() || f.title.contains(q, true) || f.content.contains(q, true))
        }.map { TicketFaq(it.id, it.title, Seed.ticketCategory(it.categoryId)?.name, it.content) }
    }
    post("tickets/faq/{id}/solved") { c ->
        val id = c.path("id")
        if (Seed.faqs.none { it.id == id }) notFound("FAQ")
        c.state.faqSolved.merge(id, 1, Int::plus)
        null
    }
    get("tickets/{id}") { c -> c.helpTicket().detail(c.state, c.me) }
    post("tickets") { c ->
        val b = c.body<NewTicketBody>()
        val cat = Seed.ticketCategory(need(b.categoryId, "categoryId")) ?: bad("Unknown category")
        val t = HelpTicket(
            c.state.newId("t"), "HR-${1000 + c.state.tickets.size + 1}", c.me.id, cat.id, b.urgencyId,
            need(b.subject, "subject"), need(b.description, "description"), c.state.nowIso(),
            priority = Seed.urgency(b.urgencyId)?.priority ?: b.priority?.takeIf { it.isNotBlank() } ?: "Normal",
            files = files(c, b.files),
        )
        c.state.tickets += t
        TicketCreated(t.id, t.number)
    }
    post("tickets/{id}/reply") { c ->
        val t = c.helpTicket()
        if (t.status !in HELP_OPEN && t.status != "Resolved") conflict("This ticket is closed")
        val b = c.body<TicketReplyBody>()
        t.messages += Msg(c.state.newId("m"), c.me.id, c.me.fullName, need(b.text, "text"), c.state.nowIso(), files = files(c, b.files))
        if (t.status == "PendingEmployee") t.status = "InProgress"
        null
    }
    post("tickets/{id}/rate") { c ->
        val t = c.helpTicket()
        if (t.status !in setOf("Resolved", "Closed") || t.rating != null) conflict("This ticket cannot be rated")
        val b = c.body<TicketRateBody>()
        if (b.rating !in 1..5) bad("Rating must be 1 to 5")
        t.rating = b.rating; t.ratingComment = b.comment?.takeIf { it.isNotBlank() }
        null
    }
    post("tickets/{id}/withdraw") { c ->
        val t = c.helpTicket()
        if (t.status !in HELP_OPEN) conflict("Only open tickets can be withdrawn")
        t.status = "Withdrawn"
        t.messages += Msg(c.state.newId("m"), null, "System", "Withdrawn by ${c.me.fullName}", c.state.nowIso(), kind = "Event")
        null
    }
    post("tickets/{id}/reopen") { c ->
        val t = c.helpTicket()
        if (t.status != "Resolved") conflict("Only resolved tickets can be reopened")
        val reason = need(c.body<ReasonRequest>().reason, "reason")
        t.status = "Open"; t.resolution = null; t.resolvedAt = null
        t.messages += Msg(c.state.newId("m"), null, "System", "Reopened: $reason", c.state.nowIso(), kind = "Event")
        null
    }

    // ---- IT service desk ----------------------------------------------------------------------
    get("it/tickets") { c -> c.state.itTickets.filter { it.requesterId == c.me.id }.sortedByDescending { it.openedAt }.map { it.item(c.state, c.me) } }
    get("it/approvals") { c ->
        c.state.itTickets.filter { it.status == "PendingApproval" && it.approverId == c.me.id }.map { it.item(c.state, c.me) }
    }
    get("it/meta") { c ->
        ItMeta(
            canRequest = true,
            isAgent = c.me.itAgent,
            categories = Seed.itCategories,
            impact = Seed.itLevels,
            urgency = Seed.itLevels,
            assets = Seed.assets.filter { it.holderId == c.me.id }.map { ItAsset(it.id, it.tag, it.name, mine = true) },
            approvals = c.state.itTickets.count { it.status == "PendingApproval" && it.approverId == c.me.id },
        )
    }
    get("it/scan") { c ->
        val code = need(c.query("code"), "code").trim().substringAfterLast('/')
        val a = Seed.assets.firstOrNull { it.tag.equals(code, true) || it.id == code } ?: notFound("Asset $code")
        ItScan(
            id = a.id, tag = a.tag, name = a.name, kind = a.kind, status = a.status, holder = c.state.nameOf(a.holderId) ?: "Shared",
            mine = a.holderId == c.me.id, canReport = true,
            openTickets = c.state.itTickets.filter { it.assetId == a.id && it.status in IT_ACTIVE }.map { it.item(c.state, c.me) },
        )
    }
    get("it/kb") { c ->
        val q = c.query("q")?.trim().orEmpty()
        val cat = c.query("categoryId")
        Seed.articles.filter { a ->
            (cat.isNullOrBlank() || a.categoryId == cat) && (q.isEmpty() || a.title.contains(q, true) || a.body.contains(q, true))
        }.map { ItArticleItem(it.id, it.title, it.body.take(80), Seed.itCategory(it.categoryId)?.name) }
    }
    get("it/kb/{id}") { c ->
        val a = Seed.articles.firstOrNull { it.id == c.path("id") } ?: notFound("Article")
        ItArticle(a.id, a.title, a.body, Seed.itCategory(a.categoryId)?.name)
    }
    post("it/kb/{id}/solved") { c ->
        val id = c.path("id")
        if (Seed.articles.none { it.id == id }) notFound("Article")
        c.state.faqSolved.merge(id, 1, Int::plus)
        null
    }
    get("it/tickets/{id}") { c -> c.itTicket().detail(c.state, c.me) }
    post("it/tickets") { c ->
        val b = c.body<ItNewTicketBody>()
        val cat = Seed.itCategory(need(b.categoryId, "categoryId")) ?: bad("Unknown category")
        if (b.type !in setOf("Incident", "Request")) bad("type must be Incident or Request")
        if (b.impact !in 1..3 || b.urgency !in 1..3) bad("impact and urgency must be 1 to 3")
        val fields = b.fields.orEmpty()
        cat.fields.firstOrNull { it.required && fields[it.id].isNullOrBlank() }?.let { bad("${it.label} is required") }
        if (b.assetId != null && Seed.assets.none { it.id == b.assetId }) bad("Unknown asset")
        val needsApproval = cat.approval != null && cat.approval != "None"
        val t = ItTicketRec(
            UUID.randomUUID().toString(), "IT-${2000 + c.state.itTickets.size + 1}", c.me.id, b.type, cat.id!!,
            need(b.subject, "subject"), need(b.description, "description"), b.impact, b.urgency, b.assetId,
            fields, c.state.nowIso(),
            status = if (needsApproval) "PendingApproval" else "New",
            approverId = if (needsApproval) Seed.IT_APPROVER else null, files = files(c, b.files),
        )
        c.state.itTickets += t
        if (needsApproval) c.state.notify(t.approverId, "Ticket", "Approval needed", "${t.number}: ${t.subject}", "it/tickets/${t.id}")
        ItTicketCreated(t.id, t.number, needsApproval)
    }
    post("it/tickets/{id}/reply") { c ->
        val t = c.itTicket()
        if (t.status in setOf("Closed", "Cancelled", "Rejected")) conflict("This ticket is closed")
        val b = c.body<TicketReplyBody>()
        t.messages += Msg(c.state.newId("m"), c.me.id, c.me.fullName, need(b.text, "text"), c.state.nowIso(), files = files(c, b.files))
        if (c.me.id != t.requesterId) c.state.notify(t.requesterId, "Ticket", t.number, "New reply from ${c.me.fullName}", "it/tickets/${t.id}")
        null
    }
    post("it/tickets/{id}/rate") { c ->
        val t = c.itTicket().mine(c)
        if (t.status !in setOf("Resolved", "Closed") || t.rating != null) conflict("This ticket cannot be rated")
        val b = c.body<TicketRateBody>()
        if (b.rating !in 1..5) bad("Rating must be 1 to 5")
        t.rating = b.rating; t.ratingComment = b.comment?.takeIf { it.isNotBlank() }
        null
    }
    post("it/tickets/{id}/cancel") { c ->
        val t = c.itTicket().mine(c)
        if (t.status !in IT_ACTIVE) conflict("Only open tickets can be cancelled")
        t.status = "Cancelled"; t.cancelReason = c.body<ReasonRequest>().reason?.takeIf { it.isNotBlank() }
        t.event(c, "Cancelled by requester" + (t.cancelReason?.let { ": $it" } ?: ""))
        null
    }
    post("it/tickets/{id}/reopen") { c ->
        val t = c.itTicket().mine(c)
        if (t.status != "Resolved") conflict("Only resolved tickets can be reopened")
        val reason = c.body<ReasonRequest>().reason?.takeIf { it.isNotBlank() }
        t.status = "Open"; t.resolvedAt = null; t.resolution = null
        t.event(c, "Reopened" + (reason?.let { ": $it" } ?: ""))
        null
    }
    post("it/tickets/{id}/close") { c ->
        val t = c.itTicket().mine(c)
        if (t.status != "Resolved") conflict("Only resolved tickets can be closed")
        t.status = "Closed"
        t.event(c, "Resolution confirmed")
        null
    }
    post("it/tickets/{id}/approve") { c ->
        val t = c.approvable()
        t.status = "New"; t.approvedAt = c.state.nowIso(); t.approvedBy = c.me.fullName
        t.event(c, "Approved" + (c.body<ItNoteBody>().note?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""))
        c.state.notify(t.requesterId, "Ticket", "${t.number} approved", t.subject, "it/tickets/${t.id}")
        null
    }
    post("it/tickets/{id}/reject") { c ->
        val t = c.approvable()
        val note = need(c.body<ItNoteBody>().note, "note")
        t.status = "Rejected"
        t.event(c, "Rejected: $note")
        c.state.notify(t.requesterId, "Ticket", "${t.number} rejected", note, "it/tickets/${t.id}")
        null
    }
}

private fun files(c: Call, list: List<TicketFileBody>?): List<FileRec> = list.orEmpty().map { f ->
    val size = try { Base64.getDecoder().decode(f.data.orEmpty()).size.toLong() } catch (e: IllegalArgumentException) { bad("File ${f.name} is not base64") }
    FileRec(c.state.newId("f"), need(f.name, "file name"), f.contentType, size)
}

private fun Call.helpTicket(): HelpTicket = state.tickets.firstOrNull { it.id == path("id") && it.userId == me.id } ?: notFound("Ticket")

private fun Call.itTicket(): ItTicketRec =
    state.itTickets.firstOrNull { it.id == path("id") && (it.requesterId == me.id || it.approverId == me.id || me.itAgent) } ?: notFound("Ticket")

private fun ItTicketRec.mine(c: Call): ItTicketRec = also { if (requesterId != c.me.id) throw HttpError(403, "Only the requester can do this") }

private fun Call.approvable(): ItTicketRec {
    val t = itTicket()
    if (t.approverId != me.id) throw HttpError(403, "You are not the approver of this ticket")
    if (t.status != "PendingApproval") conflict("This ticket is not awaiting approval")
    return t
}

private fun ItTicketRec.event(c: Call, text: String) {
    messages += Msg(c.state.newId("m"), null, c.me.fullName, text, c.state.nowIso(), kind = "Event")
}

private fun helpStatusText(s: String) = when (s) {
    "InProgress" -> "In progress"
    "PendingEmployee" -> "Waiting for you"
    else -> s
}

private fun HelpTicket.dueAt(): String? =
    if (status in HELP_OPEN) LocalDateTime.parse(createdAt).plusHours(if (priority == "High") 8 else 48).format(HrState.ISO) else null

private fun HelpTicket.item(state: HrState) = TicketItem(
    id = id, number = number, subject = subject, category = Seed.ticketCategory(categoryId)?.name, status = status,
    statusText = helpStatusText(status), priority = priority, priorityText = priority, createdAt = createdAt,
    lastActivityAt = messages.lastOrNull()?.at ?: createdAt, dueAt = dueAt(), rating = rating,
    needsMe = status == "PendingEmployee", canRate = status in setOf("Resolved", "Closed") && rating == null,
)

private fun HelpTicket.detail(state: HrState, me: User) = TicketDetail(
    id = id, number = number, subject = subject, description = description, category = Seed.ticketCategory(categoryId)?.name,
    status = status, statusText = helpStatusText(status), priority = priority, priorityText = priority,
    assignee = if (status == "Open") null else "HR help desk", createdAt = createdAt, dueAt = dueAt(),
    resolvedAt = resolvedAt, resolution = resolution, rating = rating, ratingComment = ratingComment,
    ratingOffer = if (status in setOf("Resolved", "Closed") && rating == null) TicketRatingOffer("How did we handle \"$subject\"?") else null,
    files = files.map { it.toTicketFile() },
    messages = messages.map { m ->
        TicketMessage(id = m.id, kind = m.kind, body = m.body, author = m.author, at = m.at,
            isMine = m.authorId == me.id, fromMe = m.authorId == me.id, files = m.files.map { it.toTicketFile() })
    },
    can = TicketActions(
        reply = status in HELP_OPEN || status == "Resolved",
        rate = status in setOf("Resolved", "Closed") && rating == null,
        reopen = status == "Resolved",
        withdraw = status in HELP_OPEN,
    ),
)

private fun FileRec.toTicketFile() = TicketFile(id = id, name = name, url = "files/$id", contentType = contentType, size = size)

private fun ItTicketRec.statusText() = when (status) {
    "PendingApproval" -> "Awaiting approval"
    "InProgress" -> "In progress"
    else -> status
}

fun ItTicketRec.item(state: HrState, me: User) = ItTicketItem(
    id = id, number = number, subject = subject, category = Seed.itCategory(categoryId)?.name,
    icon = Seed.itCategory(categoryId)?.icon, type = type, status = status, statusText = statusText(),
    priority = priority.toString(), priorityText = PRIORITY_TEXT[priority], openedAt = openedAt,
    assignee = state.nameOf(assigneeId), assetTag = Seed.assets.firstOrNull { it.id == assetId }?.tag,
    needsMe = (status == "PendingApproval" && approverId == me.id) || (status == "Resolved" && requesterId == me.id),
    canRate = requesterId == me.id && status in setOf("Resolved", "Closed") && rating == null, rating = rating,
)

private fun ItTicketRec.detail(state: HrState, me: User): ItTicketDetail {
    val cat = Seed.itCategory(categoryId)
    val asset = Seed.assets.firstOrNull { it.id == assetId }
    val mine = requesterId == me.id
    return ItTicketDetail(
        id = id, number = number, subject = subject, description = description, category = cat?.name, type = type,
        status = status, statusText = statusText(), priority = priority.toString(), priorityText = PRIORITY_TEXT[priority],
        assignee = state.nameOf(assigneeId), assetTag = asset?.tag, assetName = asset?.name, openedAt = openedAt,
        dueAt = if (status in IT_ACTIVE) LocalDateTime.parse(openedAt).plusHours(4L * priority).format(HrState.ISO) else null,
        resolvedAt = resolvedAt, resolution = resolution, cancelReason = cancelReason, rating = rating, ratingComment = ratingComment,
        fields = cat?.fields.orEmpty().mapNotNull { f -> fields[f.id]?.let { ItFieldValue(f.label, it) } },
        approval = approverId?.let {
            ItApproval(mode = cat?.approval, stage = if (status == "PendingApproval") "Pending" else if (status == "Rejected") "Rejected" else "Approved",
                stageText = cat?.approvalText, approver = state.nameOf(it), approvedAt = approvedAt, approvedBy = approvedBy)
        },
        requester = state.nameOf(requesterId), mine = mine,
        files = (files + messages.flatMap { it.files }).map { ItFile(it.id, it.name, it.contentType, it.size, "files/${it.id}") },
        messages = messages.map { ItMessage(it.id, it.kind, it.body, it.author, it.authorId != requesterId, it.at) },
        can = ItActions(
            reply = status !in setOf("Closed", "Cancelled", "Rejected"),
            rate = mine && status in setOf("Resolved", "Closed") && rating == null,
            reopen = mine && status == "Resolved",
            cancel = mine && status in IT_ACTIVE,
            close = mine && status == "Resolved",
            approve = status == "PendingApproval" && approverId == me.id,
        ),
    )
}
