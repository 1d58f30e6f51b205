/*
 * Replacement of the HR server for tests and local runs: the in-memory state (users, tokens and
 * every stored record) and the rules shared by several areas (working days, notifications).
 */
package com.telnerio.stubs

import com.google.gson.JsonObject
import com.telnerio.mobile.data.model.AppVersion
import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

class User(
    val id: String,
    val userName: String,
    var password: String,
    val fullName: String,
    val jobTitle: String,
    val department: String,
    val managerId: String? = null,
    var mustChangePassword: Boolean = false,
    /** "Geofence" (punch only near the office), "Anywhere", or "None" (no mobile punch). */
    val mobileAttendance: String = "Geofence",
    val isManager: Boolean = false,
    val itAgent: Boolean = false,
    val fieldVisits: Boolean = false,
    val esm: Boolean = false,
    /** The app's feature flags (Me): the IT desk, the attendance-only product and the tabs shown. */
    val it: Boolean = true,
    val attendanceOnly: Boolean = false,
    val showHome: Boolean = true,
    val showAttendance: Boolean = true,
    val showLeaves: Boolean = true,
    val showPayslips: Boolean = true,
)

class Leave(
    val id: String, val userId: String, val typeId: String, val start: LocalDate, val end: LocalDate,
    val days: Double, val reason: String?, val substituteId: String?, val createdAt: String,
    /** 1 pending, 2 approved, 3 rejected, 4 cancelled (ui/components/StatusColors.leaveStatusColor). */
    var status: Int = 1, var note: String? = null,
)

class Req(
    val id: String, val userId: String, val type: String, val fields: JsonObject, val createdAt: String,
    /** Same codes as Leave.status. */
    var status: Int = 1, var note: String? = null,
)

class Note(
    val id: String, val userId: String, val type: String, val title: String, val body: String,
    val link: String?, val createdAt: String, var read: Boolean = false,
)

/** One attendance day of one user. */
class Punch(val userId: String, val date: LocalDate, var checkIn: String? = null, var checkOut: String? = null)

class Msg(val id: String, val authorId: String?, val author: String, val body: String, val at: String,
          val kind: String = "Message", val files: List<FileRec> = emptyList())

class FileRec(val id: String, val name: String, val contentType: String?, val size: Long)

class HrState(val clock: Clock) {
    val users = Seed.users()
    private val access = HashMap<String, Pair<String, Long>>() // token -> (userId, expiry millis)
    private val refresh = HashMap<String, String>() // token -> userId
    val pushTokens = HashMap<String, MutableSet<String>>()
    /** Answers to queued writes, by "userId/X-Client-Op". */
    val replies = HashMap<String, Pair<Int, String>>()
    val leaves = mutableListOf<Leave>()
    val requests = mutableListOf<Req>()
    val notes = mutableListOf<Note>()
    val punches = mutableListOf<Punch>()
    val tickets = mutableListOf<HelpTicket>()
    val itTickets = mutableListOf<ItTicketRec>()
    val esmTickets = mutableListOf<EsmTicketRec>()
    val esmVisits = mutableListOf<EsmVisitRec>()
    val visits = mutableListOf<VisitRec>()
    val customers = mutableListOf<CustomerRec>()
    val equipment = Seed.equipment()
    val faqSolved = HashMap<String, Int>()
    /** What GET app-version answers; a test sets a newer one to see the update prompt (the app is 15 / "2.4"). */
    @Volatile var appVersion = AppVersion(versionCode = 15, minVersionCode = 1, versionName = "2.4", downloadUrl = null, notes = null)
    private var seq = 100

    init {
        Seed.records(this)
    }

    fun today(): LocalDate = LocalDate.now(clock)
    fun now(): LocalDateTime = LocalDateTime.now(clock).withNano(0)
    fun nowIso(): String = now().format(ISO)
    fun newId(prefix: String): String = "$prefix-${++seq}"

    fun user(id: String?): User? = users.firstOrNull { it.id == id }
    fun nameOf(id: String?): String? = user(id)?.fullName
    fun team(manager: User): List<User> = users.filter { it.managerId == manager.id }

    // ---- tokens -------------------------------------------------------------------------------

    fun issueTokens(user: User): Pair<String, String> {
        val a = "at-" + UUID.randomUUID()
        val r = "rt-" + UUID.randomUUID()
        access[a] = user.id to clock.millis() + ACCESS_TTL_MS
        refresh[r] = user.id
        return a to r
    }

    /** Rotates: the old refresh token stops working. */
    fun refreshTokens(token: String?): Pair<String, String>? {
        val userId = refresh.remove(token ?: return null) ?: return null
        return issueTokens(user(userId)!!)
    }

    fun userForBearer(header: String?, allowExpired: Boolean = false): User {
        val token = header?.removePrefix("Bearer ")?.trim()
        val (userId, expiry) = access[token] ?: throw HttpError(401, "Session expired")
        if (!allowExpired && expiry < clock.millis()) throw HttpError(401, "Session expired")
        return user(userId)!!
    }

    fun expireAccessTokens() {
        access.replaceAll { _, v -> v.first to 0L }
    }

    fun dropTokens(userId: String) {
        access.values.removeIf { it.first == userId }
        refresh.values.removeIf { it == userId }
    }

    // ---- shared rules -------------------------------------------------------------------------

    /** Monday to Friday count; Saturday and Sunday are the weekend (no holidays). */
    fun workingDays(start: LocalDate, end: LocalDate): Int =
        (0..ChronoUnit.DAYS.between(start, end)).count { !isWeekend(start.plusDays(it)) }

    fun isWeekend(d: LocalDate) = d.dayOfWeek == DayOfWeek.SATURDAY || d.dayOfWeek == DayOfWeek.SUNDAY

    /** Pushes a notification record to [userId] (listed by GET notifications). */
    fun notify(userId: String?, type: String, title: String, body: String, link: String? = null) {
        if (userId == null) return
        notes += Note(newId("n"), userId, type, title, body, link, nowIso())
    }

    companion object {
        val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        const val ACCESS_TTL_MS = 15 * 60 * 1000L
    }
}

fun parseDate(value: String?, field: String): LocalDate = try {
    LocalDate.parse(need(value, field).take(10))
} catch (e: Exception) {
    if (e is HttpError) throw e
    bad("$field must be a date (yyyy-MM-dd)")
}
