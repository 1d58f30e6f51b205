/*
 * Drives the ESM screens through a nav host built in open, signed in as the engineer against the
 * stub server. Location permission is granted, a GPS fix is simulated, and an activity result
 * registry answers every launch with one photo uri. Each test opens one route, acts through find,
 * click and type, and checks the screen text or the ticket, equipment or visit read back through
 * the repository. plannedVisit and activeVisit prepare a visit on es-1 through the repository
 * before the screen opens.
 */
package com.telnerio.mobile.ui.esm

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.swipeRight
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.ui.Routes
import com.telnerio.stubs.HrServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** ESM jobs E1–E15 driven through the screens against the stub server, signed in as the engineer. */
@RunWith(AndroidJUnit4::class)
class EsmScreensTest {
    /**
     * Order 0 makes the server start and the engineer's sign-in wrap the compose rule.
     */
    @get:Rule(order = 0) val server = ServerRule("engineer")
    @get:Rule(order = 1) val compose = createComposeRule()

    private val app: Context = ApplicationProvider.getApplicationContext()
    private val repo get() = AppGraph.repository
    /**
     * This content uri can be read only in attachPhotosToTheActiveVisit, which registers an input
     * stream for it with the shadow content resolver.
     */
    private val photo = Uri.parse("content://esm.test/photo1.jpg")

    /** Gallery/camera answer at once with [photo]. */
    private val results = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            // No activity is started: dispatchResult hands the list holding the single photo
            // straight to the callback registered under that request code.
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(code, listOf(photo))
            }
        }
    }

    /**
     * Runs before every test, after the rules have started the server, so the screens find
     * location allowed and a fix available.
     */
    @Before fun location() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(true)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2051; longitude = 55.2751; time = System.currentTimeMillis()
        })
    }

    /**
     * Set once start has navigated, so recomposing or returning to start does not push the route
     * again.
     */
    private var started = false

    /**
     * Content can be set once per test, so each test opens one route; screens reached from it are
     * registered in the same graph.
     */
    private fun open(route: String) = compose.setContent {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides results) {
            val nav = rememberNavController()
            // The ticket, equipment and resolve routes share one string argument named id.
            val id = listOf(navArgument("id") { type = NavType.StringType })
            NavHost(nav, "start") {
                // The route is pushed on top of start instead of being the start destination, so
                // its arguments come from the route string and it has an entry below it to pop
                // back to.
                composable("start") { LaunchedEffect(Unit) { if (!started) { started = true; nav.navigate(route) } } }
                composable(Routes.ESM) { EsmScreen(nav) }
                composable(Routes.ESM_TICKET, id) { EsmTicketScreen(nav) }
                composable(Routes.ESM_EQUIPMENT, id) { EsmEquipmentScreen(nav) }
                composable(Routes.ESM_RESOLVE, id) { EsmResolveScreen(nav) }
                // The report route takes both a ticket id and a visit id.
                composable(Routes.ESM_REPORT, listOf(navArgument("ticketId") { type = NavType.StringType },
                    navArgument("visitId") { type = NavType.StringType })) { EsmReportScreen(nav) }
            }
        }
    }

    /**
     * Matches substrings. With gone = true it waits until no node has the text, for example until
     * a snackbar has left; either wait lasts at most 10 seconds.
     */
    private fun waitText(text: String, gone: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() == gone
    }

    private fun find(m: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Scrolls the first match into view when it sits in a scrollable container; runCatching
        // ignores the failure for a node with no scrollable parent.
        return compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }
    }
    /**
     * Requiring a click action, or a set-text action for type, skips plain labels that carry the
     * same text.
     */
    private fun click(text: String) = find(hasText(text) and hasClickAction()).performClick()
    private fun type(label: String, text: String) = find(hasText(label) and hasSetTextAction()).performTextInput(text)

    /**
     * Reads the ticket from the server, es-1 by default; the cast throws if the call did not
     * succeed.
     */
    private fun ticket(id: String = "es-1"): EsmTicket = runBlocking { (repo.esmTicket(id) as ApiResult.Success).data }
    /**
     * Plans a visit on es-1 through the repository and returns its id, which must be non-null.
     */
    private fun plannedVisit(): String = runBlocking { (repo.esmPlanVisit("es-1") as ApiResult.Success).data.id!! }
    /**
     * Plans a visit, then checks in with both trailing arguments null, leaving an in-progress
     * visit.
     */
    private fun activeVisit(): String = plannedVisit().also { runBlocking { repo.esmCheckIn(it, null, null) } }

    @Test fun myTasksOpenAndDone() {
        open(Routes.ESM)
        waitText("No ECG trace on monitor")
        // Done switches to the done list, so the open ticket's title must then be gone.
        click("Done")
        waitText("Annual preventive maintenance")
        compose.onNodeWithText("No ECG trace on monitor", substring = true).assertDoesNotExist()
    }

    /** The open list's load waits in a slow server; the done list, asked for meanwhile, comes at once from another. */
    @Test fun aSlowEarlierLoadDoesNotReplaceTheDoneList() {
        // Counts the stub server's threads named hr-stub that are blocked, here waiting for the
        // state monitor that the test holds.
        fun held() = Thread.getAllStackTraces().keys.count { it.name == "hr-stub" && it.state == Thread.State.BLOCKED }
        val fast = HrServer.start(0)
        // Holding the first server's state lock blocks its handler thread while it loads the open
        // list; the test waits until exactly one thread is held.
        synchronized(server.server.state) {
            open(Routes.ESM)
            compose.waitUntil(10_000) { held() == 1 }
            // Switches the repository to the second server and signs in again there, so the done
            // list comes from it while the first load is still stuck.
            repo.setServer(fast.url)
            server.signIn("engineer")
            click("Done")
            waitText("Annual preventive maintenance")
        }
        // After the lock is released, the held load finishes. The half-second sleep gives its late
        // result time to arrive, and the open ticket must still be absent.
        compose.waitUntil(10_000) { held() == 0 }
        Thread.sleep(500)
        compose.onNodeWithText("No ECG trace on monitor", substring = true).assertDoesNotExist()
        // The second server is stopped here, since ServerRule stops only its own.
        fast.stop()
    }

    @Test fun findEquipmentByCode() {
        open(Routes.ESM)
        type("Equipment code", "MED-0002")
        click("Find")
        waitText("Alaris GP infusion pump")
        compose.onNodeWithText("SN-77002").assertExists()
    }

    @Test fun unknownEquipmentCodeShowsTheServerMessage() {
        open(Routes.ESM)
        type("Equipment code", "NOPE-9")
        click("Find")
        // The server's not-found text is shown and the code field remains, so the screen stayed
        // where it was.
        waitText("Equipment NOPE-9 not found")
        compose.onNodeWithText("Equipment code").assertExists()
    }

    @Test fun equipmentCardWithHistoryOpensTheTicket() {
        open(Routes.esmEquipment("eq-3"))
        waitText("Siemens Mobile X-ray unit")
        compose.onNodeWithText("SN-90003").assertExists()
        // The history row is matched by its full text of ticket number and title.
        click("SR-3002 · Annual preventive maintenance")
        waitText("Close ticket")
    }

    @Test fun openCorrectiveTicketOnEquipment() {
        open(Routes.esmEquipment("eq-2"))
        click("New ticket")
        type("Title", "Occlusion alarm keeps sounding")
        click("High")
        click("Create")
        waitText("Start visit")
        // The new ticket's id is read from the equipment's openTicketId, then the ticket itself is
        // fetched to check its title and priority.
        val created = ticket(runBlocking { (repo.esmEquipment("eq-2") as ApiResult.Success).data.openTicketId!! })
        assertEquals("Occlusion alarm keeps sounding", created.title)
        assertEquals("High", created.priority)
    }

    @Test fun viewTicket() {
        open(Routes.esmTicket("es-1"))
        waitText("No ECG trace on monitor")
        compose.onNodeWithText("ECG lead shows flat line on all patients.").assertExists()
        compose.onNodeWithText("Nurse Huda · +971500000001").assertExists()
        waitText("Ticket opened")
    }

    @Test fun startVisitPlansAndChecksInWithLocation() {
        open(Routes.esmTicket("es-1"))
        // A single click plans the visit and checks in with the simulated fix; a non-null distance
        // shows that the location was sent.
        click("Start visit")
        waitText("Write report")
        val v = ticket().visits!!.single()
        assertEquals("InProgress", v.status)
        assertNotNull(v.distanceMeters)
    }

    @Test fun checkInToPlannedVisit() {
        // The visit is planned through the repository first, so the screen offers Check in.
        plannedVisit()
        open(Routes.esmTicket("es-1"))
        click("Check in")
        waitText("Arrival recorded")
        assertEquals("InProgress", ticket().visits!!.single().status)
    }

    @Test fun cancelVisit() {
        plannedVisit()
        open(Routes.esmTicket("es-1"))
        click("Cancel visit")
        waitText("Start visit")
        // Cancelling brings Start visit back, and the single visit is now Cancelled.
        assertEquals("Cancelled", ticket().visits!!.single().status)
    }

    @Test fun setStatusWaitingPartsWithReasonThenInProgress() {
        open(Routes.esmTicket("es-1"))
        click("Waiting for parts")
        // The reason field is found by its Motivo label.
        type("Motivo", "ECG cable on order")
        click("OK")
        // The reason is shown after the status label.
        waitText("Waiting for parts: ECG cable on order")
        assertEquals("WaitingParts", ticket().status)
        waitText("Saved", gone = true) // the snackbar covers the buttons at the bottom
        click("In progress")
        // Leaving WaitingParts removes the waiting reason line.
        waitText("Waiting reason", gone = true)
        assertEquals("InProgress", ticket().status)
    }

    @Test fun waitingPartsWithoutReasonIsRefused() {
        open(Routes.esmTicket("es-1"))
        click("Waiting for parts")
        click("OK")
        // Matched as a substring, so the message may have more words around it; the status stays
        // Assigned.
        waitText("reason is required")
        assertEquals("Assigned", ticket().status)
    }

    @Test fun addAndRemovePart() {
        open(Routes.esmTicket("es-1"))
        click("Add part")
        click("Fuse 2A")
        click("Add")
        waitText("Fuse 2A · PT-FUSE")
        waitText("Saved", gone = true)
        // find takes the first remove icon; the ticket has only this part.
        find(hasContentDescription("Remove part")).performClick()
        waitText("Fuse 2A · PT-FUSE", gone = true)
        assertTrue(ticket().parts!!.isEmpty())
    }

    @Test fun comment() {
        open(Routes.esmTicket("es-1"))
        type("Comment", "Customer asks for a loaner")
        click("Send")
        waitText("Customer asks for a loaner")
        // The comment is stored as a ticket event with the same text.
        assertTrue(ticket().events!!.any { it.text == "Customer asks for a loaner" })
    }

    @Test fun attachPhotosToTheActiveVisit() {
        val visit = activeVisit()
        // Gives the photo uri three bytes of content, so the upload has data to read.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        open(Routes.esmTicket("es-1"))
        waitText("Write report")
        click("Add photos")
        click("Gallery")
        // Both the message and the visit count one file, the single uri that the registry returns.
        waitText("1 file(s) added")
        assertEquals(1, ticket().visits!!.single { it.id == visit }.photos!!.size)
    }

    @Test fun closeResolvedTicket() {
        // Opens es-2, the seed ticket that is already resolved.
        open(Routes.esmTicket("es-2"))
        click("Close ticket")
        waitText("Ticket closed")
        assertEquals("Closed", ticket("es-2").status)
    }

    private fun writeReport(sign: Boolean) {
        activeVisit()
        open(Routes.esmTicket("es-1"))
        click("Write report")
        type("Work done", "Replaced ECG cable")
        click("Fixed")
        type("Travel km", "12.5")
        // A right swipe across the signature pad draws a stroke; without it the report is saved
        // unsigned.
        if (sign) find(hasContentDescription("Customer signature")).performTouchInput { swipeRight() }
        click("Save report")
        // Saving returns to the ticket, where Start visit shows again because the visit is
        // complete.
        waitText("Start visit")
    }

    @Test fun visitReportWithSignature() {
        writeReport(sign = true)
        val v = ticket().visits!!.single()
        assertEquals("Completed", v.status)
        assertEquals("Replaced ECG cable", v.workDone)
        assertTrue(v.hasSignature)
    }

    @Test fun visitReportWithoutSignatureIsSent() {
        writeReport(sign = false)
        val v = ticket().visits!!.single()
        assertEquals("Fixed", v.result)
        assertTrue(!v.hasSignature)
    }

    @Test fun resolveWithDefaultsFromTheLastVisit() {
        val visit = activeVisit()
        runBlocking {
            // Reports on the active visit through the repository, with the work done, the result
            // Fixed and 30 in the next field; every other field is null.
            repo.esmReport("es-1", visit, EsmReportBody(null, "Replaced ECG cable", "Fixed", 30, null, null, null, null, null, null, null))
        }
        open(Routes.esmResolve("es-1"))
        // The resolve form is prefilled from the last visit's report, so the work text appears
        // without typing.
        waitText("Replaced ECG cable")
        click("Electrical")
        click("Resolve")
        // Polls the server, since the resolve call may finish after the click returns.
        compose.waitUntil(10_000) { ticket().status == "Resolved" }
        val t = ticket()
        assertEquals("Electrical", t.failureCategory)
        assertEquals("Replaced ECG cable", t.correctiveAction)
        // The corrective action and final result came from the report, not from typing.
        assertEquals("Fixed", t.finalResult)
    }
}
