/*
 * Replacement of the HR server for tests and local runs: ALL seed data in one place (users, leave
 * types and plans, payslips, ticket and IT categories, FAQ and KB articles, assets, equipment,
 * customers, and the records a fresh server starts with). Dates are relative to the server's clock.
 */
package com.telnerio.stubs

import com.telnerio.mobile.data.model.EsmLookup
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmOption
import com.telnerio.mobile.data.model.ItCategory
import com.telnerio.mobile.data.model.ItField
import com.telnerio.mobile.data.model.ItOpt
import com.telnerio.mobile.data.model.PayslipDetail
import com.telnerio.mobile.data.model.PayslipLine
import com.telnerio.mobile.data.model.PayslipSummary
import com.telnerio.mobile.data.model.ReviewItem
import com.telnerio.mobile.data.model.TicketCategory
import com.telnerio.mobile.data.model.TicketMeta
import com.telnerio.mobile.data.model.TicketPriority
import com.telnerio.mobile.data.model.TicketUrgencyLevel
import com.telnerio.mobile.data.model.TrainingItem
import com.telnerio.mobile.data.model.VisitLookup
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.data.model.VisitOutcomeItem
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.util.UUID

class LeaveTypeRec(val id: String, val name: String, val entitled: Double?, val requiresSubstitute: Boolean = false)
class PlanRec(val userId: String, val typeId: String, val start: LocalDate, val end: LocalDate, val substituteId: String)
class FaqRec(val id: String, val categoryId: String, val title: String, val content: String)
class UrgencyRec(val id: String, val name: String, val priority: String)
class AssetRec(val id: String, val tag: String, val name: String, val kind: String, val status: String, val holderId: String?)
class ArticleRec(val id: String, val categoryId: String, val title: String, val body: String)

class PayslipRec(val runId: String, val lineId: String, val month: YearMonth, val earnings: List<Pair<String, Double>>, val deductions: List<Pair<String, Double>>) {
    val displayName: String get() = "Salary ${month.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${month.year}"
    val net: Double get() = earnings.sumOf { it.second } - deductions.sumOf { it.second }
    fun summary() = PayslipSummary(runId = runId, lineId = lineId, displayName = displayName, net = net)
    fun detail() = PayslipDetail(
        runId = runId, lineId = lineId, displayName = displayName, gross = earnings.sumOf { it.second },
        deductions = deductions.sumOf { it.second }, net = net, currency = Seed.CURRENCY,
        lines = earnings.map { PayslipLine(it.first, it.second, false) } + deductions.map { PayslipLine(it.first, it.second, true) },
    )
}

object Seed {
    const val COMPANY = "Example Trading Co."
    const val CURRENCY = "USD"
    const val OFFICE_LAT = 25.2000
    const val OFFICE_LNG = 55.2700
    const val OFFICE_RADIUS_M = 300.0
    val WORK_START: LocalTime = LocalTime.of(9, 0)
    const val IT_APPROVER = "u3"
    const val INTERNAL_TARGET = 8
    const val EXTERNAL_TARGET = 20
    const val PASSWORD = "Passw0rd!"
    val PM_CHECKLIST = listOf("Visual inspection", "Electrical safety test", "Calibration check", "Clean filters")

    /** Fresh users for each server (passwords and flags change at run time). */
    fun users() = mutableListOf(
        User("u1", "employee", PASSWORD, "Sara Haddad", "Accountant", "Finance", managerId = "u2"),
        User("u2", "manager", PASSWORD, "Omar Nasser", "Finance Manager", "Finance", isManager = true),
        User("u3", "itagent", PASSWORD, "Lina Farah", "IT Support Specialist", "IT", itAgent = true),
        User("u4", "engineer", PASSWORD, "Karim Saleh", "Field Service Engineer", "Field Service", managerId = "u2",
            mobileAttendance = "Anywhere", fieldVisits = true, esm = true),
        User("u5", "newhire", "Welcome1", "Maya Khoury", "Junior Accountant", "Finance", managerId = "u2", mustChangePassword = true),
        User("u6", "guard", PASSWORD, "Hadi Mansour", "Security Guard", "Facilities", managerId = "u2",
            it = false, attendanceOnly = true, showLeaves = false, showPayslips = false),
    )

    // ---- leaves, payslips, trainings ----------------------------------------------------------

    val leaveTypes = listOf(
        LeaveTypeRec("annual", "Annual leave", 21.0),
        LeaveTypeRec("sick", "Sick leave", 14.0),
        LeaveTypeRec("mission", "Business mission", null, requiresSubstitute = true),
        LeaveTypeRec("unpaid", "Unpaid leave", null),
    )

    fun leaveType(id: String?): LeaveTypeRec = leaveTypes.firstOrNull { it.id == need(id, "leaveTypeId") } ?: bad("Unknown leave type")

    /** The pre-agreed leave plan: Sara's two weeks starting on the Monday five weeks ahead. */
    fun plannedLeaves(today: LocalDate): List<PlanRec> {
        val start = today.plusWeeks(5).with(DayOfWeek.MONDAY)
        return listOf(PlanRec("u1", "annual", start, start.plusDays(11), "u5"))
    }

    /** Three monthly payslips (the last three full months) for every user; run ids "yyyy-MM". */
    fun payslips(userId: String, today: LocalDate): List<PayslipRec> {
        val basic = mapOf("u1" to 4200.0, "u2" to 7800.0, "u3" to 4600.0, "u4" to 5100.0, "u5" to 3000.0)[userId] ?: 3000.0
        val now = YearMonth.from(today)
        return (1..3).map { back ->
            val m = now.minusMonths(back.toLong())
            PayslipRec(
                m.toString(), "$userId-$m",
                m, listOf("Basic salary" to basic, "Housing allowance" to basic * 0.25, "Transport allowance" to 300.0),
                listOf("Social insurance" to basic * 0.09) + (if (back == 2) listOf("Unpaid leave" to 150.0) else emptyList()),
            )
        }
    }

    fun trainings(userId: String, year: Int) = listOf(
        TrainingItem(id = "tr-1", title = "Information security basics", provider = "IT department", startDate = "$year-02-10",
            endDate = "$year-02-10", hours = 4.0, status = "Completed", statusText = "Completed"),
        TrainingItem(id = "tr-2", title = if (userId == "u4") "Infusion pump service course" else "Excel for finance",
            provider = "Training Center", startDate = "$year-11-20", endDate = "$year-11-21", hours = 8.0, status = "Planned", statusText = "Planned"),
    )

    fun reviews(userId: String, year: Int) = listOf(
        ReviewItem(id = "rv-1", title = "Annual performance review", period = "${year - 1}",
            reviewer = if (userId == "u2") "Board" else "Omar Nasser", score = 4.2, status = "Completed", statusText = "Completed"),
    )

    /** Self-service request types (the app's RequestKind.apiName values). */
    val requestTypes = listOf("Letter", "Advance", "Permission", "Other")

    // ---- HR help desk -------------------------------------------------------------------------

    private val ticketCategories = listOf(
        TicketCategory(id = "payroll", name = "Payroll", confidential = false, description = "Salary, deductions, payslips", groupText = "HR services"),
        TicketCategory(id = "insurance", name = "Medical insurance", confidential = false, description = "Cards, claims, coverage", groupText = "HR services"),
        TicketCategory(id = "conduct", name = "Workplace concern", confidential = true, description = "Reported confidentially to HR", groupText = "Employee relations"),
    )
    private val urgencies = listOf(UrgencyRec("normal", "Normal", "Normal"), UrgencyRec("urgent", "Urgent", "High"))

    fun ticketMeta() = TicketMeta(
        categories = ticketCategories,
        urgencyLevels = urgencies.map { TicketUrgencyLevel(id = it.id, name = it.name, confidential = false, categoryId = null, notifyAdmins = it.id == "urgent") },
        priorities = listOf(TicketPriority("Normal", "Normal"), TicketPriority("High", "High")),
    )

    fun ticketCategory(id: String?) = ticketCategories.firstOrNull { it.id == id }
    fun urgency(id: String?) = urgencies.firstOrNull { it.id == id }

    val faqs = listOf(
        FaqRec("faq-1", "payroll", "When is the salary paid?", "Salaries are paid on the 25th of every month, or the working day before."),
        FaqRec("faq-2", "payroll", "How do I get a salary certificate?", "File a request of type salary certificate under Requests; HR issues it in two days."),
        FaqRec("faq-3", "insurance", "I lost my insurance card", "Download the digital card from the insurer's app; a new plastic card takes a week."),
    )

    // ---- IT service desk ----------------------------------------------------------------------

    val itLevels = listOf(ItOpt("1", "High"), ItOpt("2", "Medium"), ItOpt("3", "Low"))

    val itCategories = listOf(
        ItCategory(id = "hardware", name = "Hardware problem", icon = "computer", type = "Incident", description = "Laptop, printer, phone",
            asksForAsset = true),
        ItCategory(id = "network", name = "Network / VPN", icon = "wifi", type = "Incident", description = "No connection, slow VPN"),
        ItCategory(id = "software", name = "Software installation", icon = "apps", type = "Request", description = "Install licensed software",
            approval = "Approver", approvalText = "Needs IT approval",
            fields = listOf(ItField(id = "software", label = "Software name", kind = "text", required = true),
                ItField(id = "license", label = "Licence", kind = "select", options = listOf("Company", "Personal")))),
        ItCategory(id = "access", name = "Account and access", icon = "key", type = "Request", description = "New account, permissions",
            fields = listOf(ItField(id = "system", label = "System", kind = "select", options = listOf("ERP", "CRM", "Email"), required = true))),
    )

    fun itCategory(id: String?) = itCategories.firstOrNull { it.id == id }

    /** The fixed UUID of the seeded IT ticket [number]. */
    fun itId(number: String): String = UUID.nameUUIDFromBytes(number.toByteArray()).toString()

    val assets = listOf(
        AssetRec("as-1", "AST-1001", "Dell Latitude 5440 laptop", "Laptop", "In use", "u1"),
        AssetRec("as-2", "AST-1002", "Lenovo ThinkPad T14 laptop", "Laptop", "In use", "u4"),
        AssetRec("as-3", "AST-2001", "HP LaserJet M404 printer (2nd floor)", "Printer", "In use", null),
    )

    val articles = listOf(
        ArticleRec("kb-1", "network", "VPN keeps disconnecting", "Update the VPN client, switch to the TCP profile, and restart the laptop. If it still drops, open a Network ticket."),
        ArticleRec("kb-2", "hardware", "Printer shows paper jam", "Open tray 2 and the rear door, remove the jammed sheet, close both and print a test page."),
        ArticleRec("kb-3", "access", "Reset your ERP password", "Use the 'Forgot password' link on the ERP sign-in page; the reset mail arrives within five minutes."),
    )

    // ---- customer visits ----------------------------------------------------------------------

    val visitMeta = VisitMeta(
        customerTypes = listOf(VisitLookup("hospital", "Hospital"), VisitLookup("clinic", "Clinic"), VisitLookup("pharmacy", "Pharmacy")),
        purposes = listOf(VisitLookup("sales", "Sales visit"), VisitLookup("followup", "Follow-up"), VisitLookup("training", "Staff training")),
        outcomes = listOf(VisitOutcomeItem("order", "Order taken", asksValue = true), VisitOutcomeItem("interested", "Interested"),
            VisitOutcomeItem("no_interest", "Not interested"), VisitOutcomeItem("absent", "Contact absent")),
        radiusMeters = 150,
    )

    /** Visit purposes counted toward the internal or external monthly target. */
    val purposeKinds = mapOf("sales" to "external", "followup" to "external", "training" to "internal")

    // ---- field service ------------------------------------------------------------------------

    val esmMeta = EsmMeta(
        results = listOf(EsmOption("Fixed", "Fixed"), EsmOption("PartiallyFixed", "Partially fixed"),
            EsmOption("NeedsParts", "Needs parts"), EsmOption("NotFixed", "Not fixed")),
        equipmentStatuses = listOf(EsmOption("Operational", "Operational"), EsmOption("Limited", "Limited use"), EsmOption("Down", "Down")),
        priorities = listOf(EsmOption("Normal", "Normal"), EsmOption("High", "High")),
        parts = listOf(EsmLookup("pt-ecg", "ECG cable 5-lead"), EsmLookup("pt-bat", "Battery pack 14.4V"), EsmLookup("pt-fuse", "Fuse 2A")),
        currency = CURRENCY,
    )

    fun equipment() = mutableListOf(
        EquipmentRec("eq-1", "MED-0001", "IntelliVue MX450 patient monitor", "Philips", "SN-45001", "Al Noor Hospital", "Main building",
            "ICU", "Bed 4", 25.2050, 55.2750, "Operational", "Full service contract", true, true, "2027-06-30", null, null),
        EquipmentRec("eq-2", "MED-0002", "Alaris GP infusion pump", "BD", "SN-77002", "Al Noor Hospital", "Main building",
            "Ward 2", "Nurse station", 25.2050, 55.2750, "Operational", "Labour only", true, false, null, null, null),
        EquipmentRec("eq-3", "MED-0003", "Mobile X-ray unit", "Siemens", "SN-90003", "City Clinic", "Clinic", "Radiology", "Room 1",
            25.2200, 55.3000, "Operational", "Warranty", true, true, "2026-12-31", null, null),
    )

    // ---- records a fresh server starts with ---------------------------------------------------

    fun records(s: HrState) {
        val today = s.today()
        fun daysAgo(n: Long, hh: Int = 10) = today.minusDays(n).atTime(hh, 0).format(HrState.ISO)
        // Leaves: Sara's approved annual leave (earlier this year if possible) and her pending one.
        val pastStart = today.minusDays(40).let { if (it.year == today.year) it else today.withDayOfYear(1) }.with(DayOfWeek.MONDAY)
        if (pastStart.year == today.year) {
            s.leaves += Leave("lv-1", "u1", "annual", pastStart, pastStart.plusDays(2), s.workingDays(pastStart, pastStart.plusDays(2)).toDouble(),
                "Family visit", null, daysAgo(50), status = 2, note = "Enjoy")
        }
        val next = today.plusWeeks(2).with(DayOfWeek.MONDAY)
        s.leaves += Leave("lv-2", "u1", "annual", next, next.plusDays(2), 3.0, "Short trip", null, daysAgo(1))
        s.requests += Req("rq-1", "u5", "Letter", com.google.gson.JsonObject().apply { addProperty("reason", "Salary letter for the bank") }, daysAgo(2))
        s.notes += Note("n-1", "u1", "Payslip", "Payslip ready", "Your payslip for ${YearMonth.from(today).minusMonths(1)} is available", null, daysAgo(3))
        s.notes += Note("n-2", "u1", "Announcement", "Office closed", "The office is closed next Thursday afternoon", null, daysAgo(6), read = true)
        s.notes += Note("n-3", "u2", "LeaveRequest", "Leave request", "Sara Haddad: Annual leave $next – ${next.plusDays(2)}", null, daysAgo(1))
        // Punches: the last ten working days before today, one late arrival for Sara.
        var d = today.minusDays(1)
        var n = 0
        while (n < 10) {
            if (!s.isWeekend(d)) {
                s.punches += Punch("u1", d, if (n == 3) "09:20" else "08:5$n", "17:0$n")
                s.punches += Punch("u4", d, "08:30", "16:45")
                n++
            }
            d = d.minusDays(1)
        }
        // HR help desk tickets of Sara.
        s.tickets += HelpTicket("t-1", "HR-1001", "u1", "payroll", "normal", "Overtime missing", "My overtime from last month is missing.",
            daysAgo(12), status = "Resolved", resolution = "Overtime added to the next payroll run.", resolvedAt = daysAgo(9)).apply {
            messages += Msg("m-2", null, "HR help desk", "We found it and added it to the next run.", daysAgo(9))
        }
        s.tickets += HelpTicket("t-2", "HR-1002", "u1", "insurance", "normal", "Insurance card for my son", "Please add my son to my insurance.",
            daysAgo(4), status = "PendingEmployee").apply {
            messages += Msg("m-4", null, "HR help desk", "Please send a copy of the birth certificate.", daysAgo(3))
        }
        // IT tickets of Sara: resolved, awaiting Lina's approval, in progress; ids are UUIDs like new tickets'.
        s.itTickets += ItTicketRec(itId("IT-2001"), "IT-2001", "u1", "Incident", "hardware", "Laptop battery drains fast", "Battery lasts one hour.",
            1, 2, "as-1", emptyMap(), daysAgo(10), status = "Resolved", assigneeId = "u3", resolvedAt = daysAgo(8),
            resolution = "Battery replaced.")
        s.itTickets += ItTicketRec(itId("IT-2002"), "IT-2002", "u1", "Request", "software", "Install Power BI", "Needed for monthly reports.",
            2, 3, null, mapOf("software" to "Power BI Desktop", "license" to "Company"), daysAgo(2), status = "PendingApproval",
            approverId = IT_APPROVER)
        s.itTickets += ItTicketRec(itId("IT-2003"), "IT-2003", "u1", "Incident", "network", "VPN drops every hour", "The VPN disconnects hourly.",
            2, 2, null, emptyMap(), daysAgo(1), status = "InProgress", assigneeId = "u3").apply {
            messages += Msg("m-8", "u3", "Lina Farah", "Which VPN profile do you use?", daysAgo(0, 9))
        }
        s.notes += Note("n-4", "u3", "Ticket", "Approval needed", "IT-2002: Install Power BI", "it/tickets/${itId("IT-2002")}", daysAgo(2))
        // Field service: Karim's open ticket on eq-1 and a resolved one on eq-3; eq-2 is free.
        s.esmTickets += EsmTicketRec("es-1", "SR-3001", "eq-1", "No ECG trace on monitor", "ECG lead shows flat line on all patients.",
            "Corrective", "High", daysAgo(1, 8), "Nurse Huda", "+971500000001", mutableListOf("u4"), "Assigned", false).apply {
            events += com.telnerio.mobile.data.model.EsmEvent(openedAt, "Created", "Ticket opened", "Nurse Huda")
        }
        s.esmTickets += EsmTicketRec("es-2", "SR-3002", "eq-3", "Annual preventive maintenance", null, "Preventive", "Normal",
            daysAgo(20), "Clinic manager", null, mutableListOf("u4"), "Resolved", false, finalResult = "PM done",
            failureCategory = "None", correctiveAction = "Preventive maintenance")
        // Customers and Karim's visits: one planned today, one done yesterday, one in three days.
        s.customers += CustomerRec("cu-1", "Al Noor Hospital", "C-101", "hospital", "Downtown", "12 King Road", "+97140000001",
            "Dr. Rami", "Head of purchasing", 25.2050, 55.2750, "u4")
        s.customers += CustomerRec("cu-2", "City Clinic", "C-102", "clinic", "Marina", "5 Harbour Street", "+97140000002",
            "Nadia", "Clinic manager", 25.2200, 55.3000, "u4")
        s.customers += CustomerRec("cu-3", "Green Pharmacy", "C-103", "pharmacy", "Downtown", "8 Palm Avenue", "+97140000003",
            "Yousef", "Pharmacist", null, null, null)
        s.visits += VisitRec("v-1", "u4", "cu-1", today, "sales", "Present the new pumps", plannedBy = "Karim Saleh")
        s.visits += VisitRec("v-2", "u4", "cu-2", today.minusDays(1), "followup", null, status = "Completed", plannedBy = "Karim Saleh",
            checkInAt = daysAgo(1, 10), checkOutAt = daysAgo(1, 11), outcome = "interested", contactMet = "Nadia")
        s.visits += VisitRec("v-3", "u4", "cu-3", today.plusDays(3), "training", null, plannedBy = "Omar Nasser")
    }
}
