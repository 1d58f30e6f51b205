/*
 * Tests the leaves tab and the new-leave form, signed in as the employee against the stub server.
 * showTab hosts LeavesTab with a snackbar host and stores the planned leave that the tab passes to
 * its last callback in picked. openForm hosts LeaveNewScreen under its route behind a plain start
 * screen and picks Annual leave. Dates are computed from today, so each range starts on a Monday
 * some weeks ahead.
 */
package com.telnerio.mobile.hr

import androidx.activity.ComponentActivity
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.leaves.LeaveNewScreen
import com.telnerio.mobile.ui.leaves.LeavesTab
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LeavesTest {
    @get:Rule(order = 0) val server = ServerRule("employee")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Set by the tab's last callback; it stays null until a planned leave is chosen.
     */
    private var picked: PlannedLeave? = null

    private fun showTab() {
        compose.setContent {
            val snackbar = SnackbarHostState()
            // The third argument is a no-op lambda; the fourth stores the PlannedLeave that the
            // tab hands over.
            Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { LeavesTab(emptyFlow(), snackbar, {}, { picked = it }) }
        }
        // Matching a substring ends the wait once any row mentioning Annual leave has loaded.
        compose.awaitText("Annual leave", substring = true)
    }

    @Test fun cancelsAPendingLeave() {
        showTab()
        // Scrolling brings the pending row into composition, since a lazy list composes only the
        // items on screen.
        compose.scrollTo("Pending")
        compose.onNodeWithText("Cancel request").performClick()
        // The dialog's confirm button has the same text as the row's button; its dialog ancestor
        // tells the two apart.
        compose.onNode(hasText("Cancel request") and hasAnyAncestor(isDialog())).performClick()
        compose.awaitText("Leave request cancelled")
        compose.awaitText("Cancelled")
    }

    @Test fun plannedLeaveOpensTheFormWithItsDatesAndSubstitute() {
        showTab()
        compose.scrollTo("Request this leave").performClick()
        // Example: five weeks after a Thursday is a Thursday, and with(MONDAY) moves back three
        // days to that week's Monday.
        val monday = LocalDate.now().plusWeeks(5).with(DayOfWeek.MONDAY)
        // The leave type id and name are cleared before comparing, so only the start, the end
        // (start plus 11 days) and the substitute u5 must match.
        assertEquals(PlannedLeave(monday.toString(), monday.plusDays(11).toString(), "u5"), picked?.copy(leaveTypeId = null, leaveTypeName = null))
    }

    /** The form under its route, opened from a start screen it pops back to. */
    private fun openForm(start: LocalDate, end: LocalDate): NavHostController {
        // lateinit because the controller is created inside composition; it is assigned when the
        // content composes, before it is used below.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, "start") {
                composable("start") { Text("start screen") }
                // All three arguments default to an empty string, so a route built with only a
                // start and an end still resolves.
                composable(Routes.LEAVE_NEW, listOf("start", "end", "sub").map { n -> navArgument(n) { type = NavType.StringType; defaultValue = "" } }) { LeaveNewScreen(nav) }
            }
        }
        // Navigates on the UI thread. start stays below the form on the back stack, so leaving the
        // form shows the start screen's text.
        compose.runOnUiThread { nav.navigate(Routes.leaveNew(start.toString(), end.toString())) }
        compose.awaitText("Leave type")
        compose.onNodeWithText("Leave type").performClick()
        compose.onNodeWithText("Annual leave").performClick()
        return nav
    }

    @Test fun submitsALeaveAfterItsPreview() {
        val monday = LocalDate.now().plusWeeks(3).with(DayOfWeek.MONDAY)
        openForm(monday, monday.plusDays(1))
        // Monday to Tuesday counts as two days, so the preview reads Days: 2.
        compose.awaitText("Days: 2")
        compose.onNodeWithText("This request cannot be submitted; see the preview").assertDoesNotExist()
        compose.onNodeWithText("Reason").performTextInput("Family visit")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        // The start screen showing again means the form popped itself after the submit.
        compose.awaitText("start screen")
        val mine = (runBlocking { AppGraph.repository.leaveRequests() } as ApiResult.Success).data
        // The server's list must hold a pending request with this start date and reason.
        assertTrue(mine.any { it.startDate == monday.toString() && it.reason == "Family visit" && it.status == "Pending" })
    }

    @Test fun endBeforeStartBlocksTheSubmit() {
        val monday = LocalDate.now().plusWeeks(3).with(DayOfWeek.MONDAY)
        // The start is Thursday (Monday plus 3) and the end is that Monday, so the end comes three
        // days before the start.
        openForm(monday.plusDays(3), monday)
        compose.awaitText("The end date is before the start date")
        compose.onNodeWithText("Submit").assertIsNotEnabled()
    }
}
