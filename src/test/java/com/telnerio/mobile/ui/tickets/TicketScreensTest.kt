/*
 * Drives the help-desk ticket list, the new-ticket form and the ticket detail against the stub HR
 * server, signed in by the server rule. open mounts the three routes through a
 * StateRestorationTester, so a test can emulate recreation and check saved state; it can then
 * navigate to a start route. Helpers click through the OnClick semantics action, type by label and
 * answer the file picker with temporary files wrapped in ClipData. Assertions combine on-screen
 * texts with the stub's ticket list and FAQ counters.
 */
package com.telnerio.mobile.ui.tickets

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.theme.HrTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The help-desk jobs through the three ticket routes, against the stub HR server as employee u1. */
@RunWith(RobolectricTestRunner::class)
class TicketScreensTest {
    /**
     * signInAs signs the employee in as part of the rule, so no test signs in on its own.
     */
    @get:Rule val rule = ServerRule(signInAs = "employee")
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val server get() = rule.server
    private lateinit var nav: NavHostController
    /**
     * This text sits beside the paperclip button; pick uses it to locate that button, and a test
     * checks that it shows again after sending.
     */
    private val limit = "Up to 5 files, 10 MB each"
    /**
     * Content set through this tester can be recreated from saved state by
     * emulateSavedInstanceStateRestore.
     */
    private val restoration = StateRestorationTester(compose)

    private fun open(route: String? = null) {
        restoration.setContent {
            HrTheme {
                // Captured during composition so the test thread can navigate later.
                nav = rememberNavController()
                NavHost(nav, Routes.TICKETS) {
                    composable(Routes.TICKETS) { TicketsScreen(nav) }
                    composable(Routes.TICKET_NEW) { TicketNewScreen(nav) }
                    composable(Routes.TICKET) { TicketScreen(nav) }
                }
            }
        }
        // Navigation runs on the UI thread; with no route the list stays as the start screen.
        if (route != null) compose.runOnUiThread { nav.navigate(route) }
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks through the semantics action, so buttons scrolled out of view are reached too. */
    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /** Taps the paperclip and answers the system picker with [names] (temporary files). */
    private fun pick(vararg names: String) {
        // The paperclip is found as the clickable node beside the limit text that has no text of
        // its own.
        compose.onNode(hasClickAction() and hasAnySibling(hasText(limit)) and !hasText("", substring = true))
            .performSemanticsAction(SemanticsActions.OnClick)
        // Each name becomes a real cache file with small content, handed over as a file Uri.
        val uris = names.map { n -> Uri.fromFile(File(compose.activity.cacheDir, n).apply { writeText("content of $n") }) }
        // Several picks come back as ClipData: the first Uri seeds it and the rest are added as
        // items; an empty names list would throw on uris[0].
        val clip = ClipData.newRawUri("files", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        val shadow = shadowOf(compose.activity)
        // Delivers RESULT_OK for the recorded picker request with the clip attached.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Waiting for idle lets the screen take in the files before the test continues.
        compose.waitForIdle()
    }

    private fun chooseCategory(name: String) {
        // Opens the dropdown, whose entries can then be clicked by name.
        compose.onNodeWithText("Category").performClick()
        compose.onNodeWithText(name).performClick()
    }

    /**
     * When several clickable nodes share a label, the last match in semantics order is used.
     */
    private fun clickLast(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
        .performSemanticsAction(SemanticsActions.OnClick)

    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    @Test fun listsMyTicketsWithBadgesAndOpensOne() {
        open()
        waitFor("Overtime missing")
        // List badges for tickets that wait for an answer or a rating must show.
        compose.onNodeWithText("Waiting for your answer").assertExists()
        compose.onNodeWithText("Rate the service").assertExists()
        click("Insurance card for my son")
        waitFor("HR-1002")
        // The description appears once, on the detail screen.
        assertEquals(1, count("Please add my son to my insurance."))
    }

    @Test fun createsTicketWithFileAndOpensIt() {
        open(Routes.TICKET_NEW)
        waitFor("Category")
        chooseCategory("Payroll")
        compose.onNodeWithText("Priority").performClick()
        compose.onNodeWithText("High").performClick()
        type("Subject", "Bank account changed")
        type("Description", "Please use my new IBAN.")
        pick("iban.pdf")
        // The counter reads 1 after one picked file.
        compose.onNodeWithText("📎 1").assertExists()
        click("Create ticket")
        waitFor("HR-1003")
        assert(count("iban.pdf") > 0)
        assertEquals("High", server.state.tickets.last().priority)
        // After creating, the app lands on the ticket detail route.
        assertEquals(Routes.TICKET, nav.currentDestination?.route)
    }

    @Test fun blankSubjectCannotBeSent() {
        open(Routes.TICKET_NEW)
        waitFor("Category")
        chooseCategory("Payroll")
        // A whitespace-only subject keeps the create button disabled.
        type("Subject", "   ")
        type("Description", "Something")
        compose.onNodeWithText("Create ticket").assertIsNotEnabled()
    }

    @Test fun aSixthFileIsNotTaken() {
        open(Routes.TICKET_NEW)
        waitFor("Category")
        chooseCategory("Medical insurance")
        type("Subject", "Claims")
        type("Description", "Six scans")
        // Six picks against a five-file limit: the counter must read 5 and the sixth file must not
        // be sent.
        pick("s1.png", "s2.png", "s3.png", "s4.png", "s5.png", "s6.png")
        compose.onNodeWithText("📎 5").assertExists()
        click("Create ticket")
        waitFor("HR-1003")
        assert(count("s5.png") > 0)
        assertEquals(0, count("s6.png"))
    }

    @Test fun faqSuggestionSolvesInsteadOfTicket() {
        open(Routes.TICKET_NEW)
        waitFor("Category")
        type("Subject", "salary")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the subject search is debounced
        waitFor("When is the salary paid?")
        click("When is the salary paid?")
        click("This solved my problem")
        // The stub counts the FAQ as solved once.
        compose.waitUntil(10_000) { server.state.faqSolved["faq-1"] == 1 }
        waitFor("Overtime missing") // back on the list, no ticket filed
        // The seeded ticket count is unchanged, so no ticket was filed.
        assertEquals(2, server.state.tickets.size)
    }

    @Test fun repliesWithFileAndClearsTheBox() {
        open(Routes.ticket("t-2"))
        waitFor("HR-1002")
        type("Reply", "Birth certificate attached")
        pick("birth.pdf")
        click("Send")
        waitFor("Reply sent")
        // Sending the reply leaves the ticket showing In progress.
        waitFor("In progress")
        assert(count("birth.pdf") > 0)
        compose.onNodeWithText(limit).assertExists()
        // A new reply typed after that one stays when the screen is recreated (rotation).
        type("Reply", "One more page follows")
        // Saves and restores state as a recreation would, so only state kept in saved instance
        // state comes back.
        restoration.emulateSavedInstanceStateRestore()
        compose.onNodeWithText("One more page follows").assertExists()
    }

    @Test fun failedReplyKeepsTextAndFiles() {
        open(Routes.ticket("t-2"))
        waitFor("HR-1002")
        type("Reply", "Are you there?")
        pick("note.txt")
        // With the stub stopped, the send fails with a connection error.
        server.stop()
        click("Send")
        waitFor("Cannot reach the server")
        // The picked file and the typed text both remain after the failure.
        compose.onNodeWithText("📎 1").assertExists()
        compose.onNodeWithText("Are you there?").assertExists()
    }

    @Test fun ratesOnlyWithStars() {
        open(Routes.ticket("t-1"))
        waitFor("HR-1001")
        compose.onNodeWithText("Send rating").assertIsNotEnabled()
        // Five empty stars show before any choice, with the send button disabled.
        assertEquals(5, count("☆"))
        // Index 3 is the fourth star, which gives the rating of 4 checked at the end.
        compose.onAllNodes(hasText("☆"))[3].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Send rating").assertIsEnabled()
        type("Comment (optional)", "Quick fix")
        click("Send rating")
        waitFor("Thank you for your rating")
        assertEquals(4, server.state.tickets.first { it.id == "t-1" }.rating)
    }

    @Test fun reopensWithReason() {
        open(Routes.ticket("t-1"))
        waitFor("HR-1001")
        // The first press opens the reason dialog; the second press sends the reason.
        clickLast("Reopen")
        type("Why reopen?", "Still missing")
        clickLast("Reopen")
        waitFor("Ticket reopened")
        waitFor("Reopened: Still missing")
    }

    @Test fun withdrawsAfterConfirming() {
        open(Routes.ticket("t-2"))
        waitFor("HR-1002")
        click("Withdraw ticket")
        // The label appears again on the confirmation, and the last match is clicked to confirm.
        clickLast("Withdraw ticket")
        waitFor("Ticket withdrawn")
        assertEquals("Withdrawn", server.state.tickets.first { it.id == "t-2" }.status)
    }
}
