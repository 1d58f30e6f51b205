/*
 * Picks the visits screen body from the mode string after it builds one VisitActions bundle that
 * turns card events into callbacks. "plan" shows the day planner tied to selectedDay, "followups"
 * shows the follow-up list, and any other mode shows history. Choosing a day writes selectedDay,
 * and asking to cancel stores the visit in cancelVisit.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.Visit

internal class VisitsContent(
    private val start: (PendingStart) -> Unit,
    private val onCheckOut: (String, String) -> Unit,
    private val onEditPlan: (String) -> Unit,
    private val cancelVisit: MutableState<Visit?>,
    private val mode: String,
    private val selectedDay: MutableState<String>,
    private val busy: State<Boolean>,
) : @Composable (VisitsData) -> Unit {
    @Composable
    override fun invoke(data: VisitsData) {
        // Start, check-out and edit do nothing for a visit with no id, and a missing customer name
        // goes to check-out as an empty string.
        val actions =
            VisitActions(
                busy = busy.value,
                inProgress = data.inProgress,
                onStart = { v -> v.id?.let { start(PendingStart.Planned(it)) } },
                onCheckOut = { v -> v.id?.let { onCheckOut(it, v.customerName ?: "") } },
                onEdit = { v -> v.id?.let(onEditPlan) },
                onCancel = { v -> cancelVisit.value = v },
            )
        when (mode) {
            "plan" -> PlanDay(data, selectedDay.value, { selectedDay.value = it }, actions)

            "followups" -> SimpleList(data.followUps, stringResource(R.string.visits_followups_none), actions)

            else -> SimpleList(data.history, stringResource(R.string.visits_history_none), actions)
        }
    }
}
