/*
 * Holds the navigation route patterns and the functions that build concrete routes from them. Each
 * pattern marks path segments or query values with {name} placeholders. The matching builder fills
 * the same slots in the same order, so a pattern and its builder must change together.
 */
package com.telnerio.mobile.ui

import android.net.Uri
import com.telnerio.mobile.ui.requests.RequestKind

object Routes {
    const val LOGIN = "login"
    const val CHANGE_PASSWORD = "change_password?forced={forced}"
    const val MAIN = "main"
    const val PROFILE = "profile"
    const val PAYSLIPS = "payslips"
    const val TEAM = "team"
    const val PAYSLIP = "payslip/{runId}/{lineId}"
    const val REQUESTS = "requests"
    const val REQUEST_NEW = "request_new/{type}"
    const val NOTIFICATIONS = "notifications"

    /**
     * Values go in as given: payslip("r1", "l2") gives "payslip/r1/l2", and an id containing a
     * slash would add extra segments.
     */
    fun payslip(runId: String, lineId: String) = "payslip/$runId/$lineId"
    /**
     * forced is written as "true" or "false" into the query slot of CHANGE_PASSWORD.
     */
    fun changePassword(forced: Boolean) = "change_password?forced=$forced"
    const val TICKETS = "tickets"
    const val TICKET = "ticket/{id}"
    const val TICKET_NEW = "ticket_new"
    fun ticket(id: String) = "ticket/$id"

    // Requests — a single wizard
    fun requestNew(kind: RequestKind) = "request_new/${kind.apiName}"

    // IT: one-off request wizard (prefilled from QR/asset) and ticket
    const val IT = "it"
    const val IT_KB = "it_kb"
    const val IT_NEW = "it_new?type={type}&asset={asset}&qr={qr}"
    const val IT_TICKET = "it_ticket/{id}"
    /**
     * A null asset becomes an empty value, so every key in IT_NEW is always present:
     * itNew("printer") gives "it_new?type=printer&asset=&qr=false".
     */
    fun itNew(type: String, asset: String? = null, qr: Boolean = false) =
        "it_new?type=$type&asset=${asset ?: ""}&qr=$qr"
    fun itTicket(id: String) = "it_ticket/$id"

    // ESM: list, card, equipment (QR), resolve wizard, report
    const val ESM = "esm"
    const val ESM_TICKET = "esm_ticket/{id}"
    const val ESM_EQUIPMENT = "esm_equipment/{id}"
    const val ESM_RESOLVE = "esm_resolve/{id}"
    const val ESM_REPORT = "esm_report/{ticketId}/{visitId}"
    fun esmTicket(id: String) = "esm_ticket/$id"
    fun esmEquipment(id: String) = "esm_equipment/$id"
    fun esmResolve(id: String) = "esm_resolve/$id"
    fun esmReport(ticketId: String, visitId: String) = "esm_report/$ticketId/$visitId"

    // Visits: list by mode; planning wizard; sync;
    // target tracker; check-out.
    const val VISITS = "visits"
    const val VISITS_MODE = "visits/{mode}"
    const val VISIT_PLAN = "visit_plan?id={id}&customer={customer}&date={date}"
    const val VISIT_SYNC = "visit_sync"
    const val VISIT_TARGET = "visit_target"
    const val VISIT_CHECKOUT = "visit_checkout/{id}?name={name}"
    const val CUSTOMER_NEW = "customer_new"          // new place to visit
    fun visitPlan(id: String? = null, customer: String? = null, date: String? = null) =
        "visit_plan?id=${id ?: ""}&customer=${customer ?: ""}&date=${date ?: ""}"
    /**
     * Only the name goes through Uri.encode, so a space, & or ? in it stays inside the name
     * argument; the id is inserted unencoded.
     */
    fun visitCheckOut(id: String, name: String) =
        "visit_checkout/$id?name=${Uri.encode(name)}"

    // Absences: request wizard with prefill.
    const val LEAVE_NEW = "leave_new?start={start}&end={end}&sub={sub}"
    /**
     * As in visitPlan, each missing value is sent as an empty string.
     */
    fun leaveNew(start: String? = null, end: String? = null, sub: String? = null) =
        "leave_new?start=${start ?: ""}&end=${end ?: ""}&sub=${sub ?: ""}"
}
