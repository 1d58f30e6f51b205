/*
 * Splits the visits into screen lists by status and by comparing the first ten characters of
 * plannedDate, as text, with today's ISO date. All lists are built once when the object is
 * created, using the date captured at that moment.
 */
package com.telnerio.mobile.ui.visits

import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitMeta
import java.time.LocalDate

data class VisitsData(val visits: List<Visit>, val meta: VisitMeta) {
    /**
     * The ISO yyyy-MM-dd form lets plain string comparison follow date order.
     */
    private val today = LocalDate.now().toString()
    val todayList = visits
        .filter {
            when {
                it.status == "InProgress" -> true
                // A missing plannedDate becomes "", which sorts before any date, so it counts as
                // due.
                it.status == "Planned" || it.status == "Missed" -> (it.plannedDate?.take(10) ?: "") <= today
                else -> it.status == "Completed" && it.plannedDate?.take(10) == today
            }
        }.sortedWith(compareBy({ statusOrder(it.status) }, { it.checkInAt ?: "~" }))
    val upcoming = visits
        .filter { it.status == "Planned" && (it.plannedDate?.take(10) ?: "") > today }
        .sortedBy { it.plannedDate }
        .groupBy { it.plannedDate?.take(10).orEmpty() }
    val recent = visits
        .filter { it.status == "Completed" && (it.plannedDate?.take(10) ?: "") < today }
        .sortedByDescending { it.plannedDate }
    val inProgress = visits.firstOrNull { it.status == "InProgress" }
    val followUps = visits.filter { it.followUp && (it.status == "Planned" || it.status == "Missed") }
        .sortedBy { it.plannedDate }
    val history = visits.filter { it.status == "Completed" }
        .sortedByDescending { it.checkInAt ?: it.plannedDate }

    fun forDay(day: String) = visits.filter {
        val d = it.plannedDate?.take(10) ?: ""
        // When the day is today, InProgress and Missed visits from any date are included too.
        it.status != "Cancelled" && (d == day || (day == today && (it.status == "InProgress" || it.status == "Missed")))
    }
        .sortedWith(compareBy({ statusOrder(it.status) }, { it.checkInAt ?: "~" }, { it.customerName }))

    // Sort rank: active visits first, then missed, then planned, then everything else
    private fun statusOrder(status: String?): Int = when (status) {
        "InProgress" -> 0; "Missed" -> 1; "Planned" -> 2; else -> 3
    }
}
