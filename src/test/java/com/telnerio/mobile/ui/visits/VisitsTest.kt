/*
 * Drives the visit screens through Compose UI tests under Robolectric against an HrServer started
 * for each test, then checks the results both on screen and in the server's own records. signIn
 * points the shared AppGraph repository at that server, signs in and switches on GPS in the shadow
 * LocationManager. open then composes a NavHost holding the visit destinations and, when asked, a
 * registry that answers permission prompts by itself. Screens load from the server asynchronously,
 * so every check waits through see or gone rather than asserting at once. Tests that need a
 * position call placeAt before open, and they move between screens only through nav on the UI
 * thread.
 */
package com.telnerio.mobile.ui.visits

import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.model.VisitLocationRequest
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.attendance.LocationHelper
import com.telnerio.stubs.HrServer
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The visit jobs, driven like a user against the replacement server (engineer: cu-1..3, v-1 today, v-2 done, v-3 later). */
@RunWith(AndroidJUnit4::class)
class VisitsTest {
    /**
     * open calls setContent on this rule, which accepts content only once per test, so each test
     * uses open once and reaches later screens through nav.
     */
    @get:Rule val compose = createComposeRule()
    private lateinit var server: HrServer
    /**
     * Assigned during the first composition in open, so it is usable only after open; calls on it
     * go through runOnUiThread because navigation must run on the main thread.
     */
    private lateinit var nav: NavHostController
    /**
     * A getter, so each use reads AppGraph.repository as it is at that moment rather than once at
     * construction.
     */
    private val repo get() = AppGraph.repository
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * setServer must come before login so that the sign-in reaches this test's server, and a
     * failed login stops the test here rather than in a confusing screen state. Location is only
     * switched on here; the permission itself is granted only in placeAt.
     */
    @Before fun signIn() {
        server = HrServer.start(0)
        repo.setServer(server.url)
        runBlocking { assertTrue(repo.login("engineer", "Passw0rd!") is ApiResult.Success) }
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setLocationEnabled(true); setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }
    }

    @After fun stop() = server.stop()

    /** Hosts the visit destinations as AppNavHost declares them; [permissions] answers permission requests. */
    private fun open(route: String, permissions: Boolean? = null) {
        compose.setContent {
            nav = rememberNavController()
            // With null, no owner is provided and the composition's default registry handles
            // permission requests; with true or false, every request launched beneath it is
            // answered at once with that value.
            val owner = permissions?.let { granted ->
                object : ActivityResultRegistryOwner {
                    override val activityResultRegistry = object : ActivityResultRegistry() {
                        // Replies synchronously from inside the launch: the input is taken as an
                        // array of permission names, as the multiple-permissions contract passes
                        // it, and each name is mapped to granted. With false, a request for two
                        // permissions gets both back as false.
                        override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                            @Suppress("UNCHECKED_CAST")
                            dispatchResult(code, (input as Array<String>).associateWith { granted })
                        }
                    }
                }
            }
            // Kept as a composable value so the same graph can be emitted either bare or wrapped
            // in the provider below.
            val host = @androidx.compose.runtime.Composable {
                NavHost(nav, "main") {
                    composable("main") {
                        // Remembered so that the snackbar state survives recompositions of the
                        // hub; the same instance feeds both VisitsTab and the Scaffold's
                        // SnackbarHost.
                        val snack = remember { SnackbarHostState() }
                        Scaffold(snackbarHost = { SnackbarHost(snack) }) { pad ->
                            Box(Modifier.padding(pad)) {
                                // The test never emits into the fresh MutableSharedFlow. The first
                                // lambda navigates to whatever route it is given, and the second
                                // builds the check-out route from its two arguments.
                                VisitsTab(MutableSharedFlow(), snack, { nav.navigate(it) }, { i, n -> nav.navigate(Routes.visitCheckOut(i, n)) })
                            }
                        }
                    }
                    composable(Routes.VISITS) { VisitsScreen(nav) }
                    composable(Routes.VISITS_MODE) { VisitsModeScreen(nav) }
                    // Every argument has a default, so a route that carries only customer or only
                    // id still opens the planner.
                    composable(Routes.VISIT_PLAN, listOf("id", "customer", "date").map { k ->
                        navArgument(k) { type = NavType.StringType; defaultValue = "" }
                    }) { VisitPlanScreen(nav) }
                    // id has no default and must be in the route; name may be left out.
                    composable(Routes.VISIT_CHECKOUT, listOf(navArgument("id") { type = NavType.StringType },
                        navArgument("name") { type = NavType.StringType; defaultValue = "" })) { VisitCheckoutScreen(nav) }
                    composable(Routes.CUSTOMER_NEW) { CustomerNewScreen(nav) }
                    composable(Routes.VISIT_SYNC) { VisitSyncScreen(nav) }
                    composable(Routes.VISIT_TARGET) { VisitTargetScreen(nav) }
                }
            }
            if (owner == null) host() else CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { host() }
        }
        // main is the start destination, so only other routes need a navigate, which runs on the
        // UI thread once setContent has created nav.
        if (route != "main") compose.runOnUiThread { nav.navigate(route) }
    }

    /**
     * Polls for up to 15 seconds until at least one node carries the text, either exactly or, with
     * substring, as part of it; a timeout fails the test.
     */
    private fun see(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The opposite wait, used after typing a search, until no node with that exact text remains.
     */
    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    // Scrolls the node into view first where it sits in a scrolling list or form (dialogs have none).
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    /**
     * Grants the location permissions and feeds one GPS fix, stamped now with 5 m accuracy, into
     * the LocationManager that signIn enabled.
     */
    private fun placeAt(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(*LocationHelper.PERMISSIONS)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    /**
     * Reads the server's own record rather than the app's copy; first throws if no visit has that
     * id.
     */
    private fun visit(id: String) = server.state.visits.first { it.id == id }

    /**
     * v-1 is today's visit, so the hub lists its customer, and the planner then shows that visit's
     * purpose and note.
     */
    @Test fun hubShowsTodayAndLeadsToThePlanner() {
        open("main")
        see("Al Noor Hospital")
        see("This month:", substring = true)
        click("Visit planner")
        see("Sales visit — Present the new pumps")
    }

    /**
     * Check-in needs the position set by placeAt; success shows as the button turning into Check
     * out now.
     */
    @Test fun punchFromTheHub() {
        placeAt(25.2, 55.27)
        open("main")
        see("Not checked in today")
        click("Check in now")
        see("Check out now")
    }

    /**
     * Opens history by its literal route, then moves to follow-ups on the same nav, where the list
     * is expected to be empty.
     */
    @Test fun browsePlanFollowUpsAndHistory() {
        open("visits/history")
        see("City Clinic")
        compose.runOnUiThread { nav.navigate("visits/followups") }
        see("No follow-ups")
    }

    /**
     * The server record must move from Planned to InProgress, which happens only when the server
     * accepts the check-in.
     */
    @Test fun startPlannedVisitWithLocation() {
        placeAt(25.2050, 55.2750)
        open(Routes.VISITS)
        see("Start visit")
        click("Start visit")
        see("Visit to Al Noor Hospital started")
        see("End visit")
        assertEquals("InProgress", visit("v-1").status)
    }

    /**
     * The fake registry refuses the prompt, and v-1 staying Planned shows that the visit was not
     * started.
     */
    @Test fun startWithLocationPermissionDeniedStartsNothing() {
        open(Routes.VISITS, permissions = false)
        see("Start visit")
        click("Start visit")
        see("Location permission is needed to start a visit")
        assertEquals("Planned", visit("v-1").status)
    }

    /**
     * Waiting for Al Noor Hospital to disappear leaves a single Start now button, since
     * onNodeWithText fails when several nodes match. The new visit's id is made by the server, so
     * the test finds it by customer and status.
     */
    @Test fun startUnplannedVisitAtCustomer() {
        placeAt(25.2200, 55.3000)
        open("visits/customers")
        see("City Clinic")
        compose.onNodeWithText("Search").performTextInput("City")
        gone("Al Noor Hospital")
        click("Start now")
        see("Visit to City Clinic started")
        assertTrue(server.state.visits.any { it.customerId == "cu-2" && it.status == "InProgress" })
    }

    /**
     * "Pharm" must match Green Pharmacy by part of its name and drop the other customers.
     */
    @Test fun searchCustomers() {
        open("visits/customers")
        see("Al Noor Hospital")
        compose.onNodeWithText("Search").performTextInput("Pharm")
        gone("Al Noor Hospital")
        see("Green Pharmacy")
    }

    /**
     * Cancel visit opens the prompt and Cancel the visit confirms it. With v-1 gone, today's list
     * is empty, and the server keeps the reason that was typed.
     */
    @Test fun cancelPlannedVisitWithReason() {
        open(Routes.VISITS)
        see("Cancel visit")
        click("Cancel visit")
        compose.onNodeWithText("Reason").performTextInput("Customer closed today")
        click("Cancel the visit")
        see("No visits for this day")
        assertEquals("Cancelled", visit("v-1").status)
        assertEquals("Customer closed today", visit("v-1").cancelReason)
    }

    /**
     * Confirming with the reason field left blank must bring up the reason-required message and
     * leave v-1 Planned.
     */
    @Test fun cancelWithoutReasonIsRefused() {
        open(Routes.VISITS)
        see("Cancel visit")
        click("Cancel visit")
        click("Cancel the visit")
        see("reason is required")
        assertEquals("Planned", visit("v-1").status)
    }

    /**
     * No date is entered, so the planner is expected to save the visit for tomorrow; single then
     * checks that exactly one such plan was written.
     */
    @Test fun planAVisitThenEditIt() {
        open(Routes.visitPlan(customer = "cu-3"))
        see("Green Pharmacy")
        compose.onNodeWithText("Note").performScrollTo() // brings the purpose chips (just above) into view
        click("Staff training")
        click("Save")
        val tomorrow = LocalDate.now().plusDays(1)
        compose.waitUntil(15_000) { server.state.visits.any { it.customerId == "cu-3" && it.plannedDate == tomorrow } }
        assertEquals("training", server.state.visits.single { it.customerId == "cu-3" && it.plannedDate == tomorrow }.purposeId)

        // The edit opens the same route by id, replaces the field found by its current note text,
        // and is checked on the server record.
        compose.runOnUiThread { nav.navigate(Routes.visitPlan(id = "v-1")) }
        see("Edit planned visit")
        see("Present the new pumps")
        compose.onNodeWithText("Present the new pumps").performTextReplacement("Bring the brochures")
        click("Save")
        compose.waitUntil(15_000) { visit("v-1").planNote == "Bring the brochures" }
    }

    /**
     * The check-in is made through the repository before open, so the hub starts with v-1 in
     * progress. End visit is clicked twice: first on the hub to reach check-out, then to submit
     * the chosen outcome.
     */
    @Test fun endVisitWithAnOutcome() {
        runBlocking { assertTrue(repo.checkIn("v-1", VisitLocationRequest(25.2050, 55.2750, 5.0, false)) is ApiResult.Success) }
        open("main")
        see("Visit in progress")
        click("End visit")
        see("Order taken")
        click("Interested")
        click("End visit")
        compose.waitUntil(15_000) { visit("v-1").status == "Completed" }
        assertEquals("interested", visit("v-1").outcome)
    }

    /**
     * The Clinic chip appearing shows that the customer types have loaded; the saved record
     * carries that type's id.
     */
    @Test fun addACustomer() {
        open(Routes.CUSTOMER_NEW)
        see("Clinic")
        compose.onNodeWithText("Name").performTextInput("Harbour Dental")
        compose.onNodeWithText("Save").performScrollTo() // brings the type chips (just above) into view
        click("Clinic")
        click("Save")
        compose.waitUntil(15_000) { server.state.customers.any { it.name == "Harbour Dental" } }
        val added = server.state.customers.single { it.name == "Harbour Dental" }
        assertEquals("clinic", added.typeId)
    }

    @Test fun monthTargetTracker() {
        open(Routes.VISIT_TARGET)
        see("Internal visits: 0 of 8")
        // The substring match accepts any number of days.
        see("days in the field", substring = true)
    }

    @Test fun writesWhileTheServerIsDownAreQueuedThenReplayedOrParked() {
        open(Routes.visitPlan(customer = "cu-2"))
        see("City Clinic")
        // Points the repository at an address it cannot reach, so the save cannot be sent;
        // returning to the hub shows that it was queued instead.
        repo.setServer("http://127.0.0.1:1")
        click("Save")
        see("Visit planner") // back on the hub
        // A cancel with no reason is queued too; the server refuses it on replay.
        // Off the main thread: the screens' own reads hold the sync lock and resume on it, so the
        // main looper is run while waiting.
        val queued = AtomicBoolean()
        Thread { runBlocking { repo.cancelVisit("v-3", "") }; queued.set(true) }.start()
        // Each poll runs waitForIdle, so the main looper keeps moving while the background cancel
        // finishes.
        compose.waitUntil(15_000) { compose.waitForIdle(); queued.get() }
        compose.runOnUiThread { nav.navigate(Routes.VISIT_SYNC) }
        see("Pending changes")
        // Two entries are waiting: the plan and the cancel.
        see("2 waiting to send, 0 failed")
        repo.setServer(server.url)
        // On replay the plan is accepted, as the server record confirms below, while the cancel
        // with a blank reason is refused and listed as failed.
        click("Sync now")
        see("Failed — needs attention")
        see("reason is required")
        assertTrue(server.state.visits.any { it.customerId == "cu-2" && it.plannedDate == LocalDate.now().plusDays(1) })
        // Discarding the failed entry empties the queue; v-3 stays Planned because the cancel was
        // never applied.
        click("Discard")
        see("Nothing waiting to upload — everything is up to date.")
        assertEquals("Planned", visit("v-3").status)
    }
}
