/*
 * Drives the IT service desk screens as a user would, against a stub server, with one job per
 * test. Each test starts with open, which signs a user in on the stub, mounts the IT routes in a
 * NavHost and can push a start route. The helpers see, gone, click, type and pick wait for text
 * and then act on the matching semantics node. Each wait advances Robolectric's main looper by 50
 * ms per poll, so delayed work such as debounced searches gets to run. Assertions check both the
 * rendered text and the stub server's stored tickets and counters.
 */
package com.telnerio.mobile.ui.it

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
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
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.R
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.theme.HrTheme
import com.telnerio.stubs.Seed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The IT service desk screens driven like a user against the stub server (jobs 10–22). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1200dp")
class ItScreensTest {
    /**
     * Order 0 makes the stub the outer rule, so it is running before the Compose rule sets content
     * and stays up until that rule has finished.
     */
    @get:Rule(order = 0) val stub = ServerRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<ComponentActivity>()
    /**
     * Assigned inside composition when open sets content, so the test thread can navigate later;
     * reading it before open throws UninitializedPropertyAccessException.
     */
    private lateinit var nav: NavHostController
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Formats a string resource with its arguments, so expected texts come from the same resources
     * the screens render instead of copied literals.
     */
    private fun s(id: Int, vararg args: Any) = ctx.getString(id, *args)

    /** Signs [user] in and shows the IT routes as AppNavHost declares them, starting at [route]. */
    private fun open(user: String, route: String = Routes.IT) {
        // Signing in on the stub before setContent means the first composition already runs as
        // that user.
        stub.signIn(user)
        ui.setContent {
            nav = rememberNavController()
            HrTheme {
                // The start destination here is fixed to Routes.IT, so any other route is pushed
                // on top of the queue screen rather than replacing it.
                NavHost(nav, Routes.IT) {
                    composable(Routes.IT) { ItScreen(nav) }
                    // Every argument except asset and qr has a default, and those two default to
                    // blank strings, so a route that omits them still resolves; type falls back to
                    // Incident.
                    composable(Routes.IT_NEW, arguments = listOf(
                        navArgument("type") { type = NavType.StringType; defaultValue = "Incident" },
                        navArgument("asset") { type = NavType.StringType; defaultValue = "" },
                        navArgument("qr") { type = NavType.StringType; defaultValue = "" },
                    )) { ItNewScreen(nav) }
                    composable(Routes.IT_TICKET, arguments = listOf(navArgument("id") { type = NavType.StringType })) { ItTicketScreen(nav) }
                    composable(Routes.IT_KB) { ItKbScreen(nav) }
                }
            }
        }
        // Navigation has to run on the UI thread; it is skipped for Routes.IT because that is
        // already showing and navigating again would stack a second copy.
        if (route != Routes.IT) ui.runOnUiThread { nav.navigate(route) }
    }

    /** Waits (moving the main looper's clock for debounces) until [text] is on screen. */
    private fun see(text: String, substring: Boolean = false) = ui.waitUntil(15_000) {
        // Advances the paused main looper by 50 ms each poll, so messages posted with a delay,
        // such as a debounced search, become due and run while waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // With substring false only whole-text matches count, so a short query word does not
        // satisfy a wait meant for a full title.
        ui.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Mirror of see: it passes once no node carries exactly this text, which confirms a filtered
     * list has dropped a row.
     */
    private fun gone(text: String) = ui.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        ui.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /** Scrolls to the node where it sits in a scrolling column (dialogs and fixed rows do not). */
    private fun SemanticsNodeInteraction.shown() = apply { runCatching { performScrollTo() } }
    /**
     * Requiring a click action as well as the text picks the clickable node when a label and a
     * button share text; onNode fails if more than one node still matches.
     */
    private fun click(text: String) { see(text); ui.onNode(hasText(text) and hasClickAction()).shown().performClick() }
    /**
     * Finds the editable field by its label; performTextInput appends to what the field holds
     * rather than replacing it.
     */
    private fun type(label: String, text: String) { see(label); ui.onNode(hasText(label) and hasSetTextAction()).shown().performTextInput(text) }

    /** Opens the dropdown labelled [label] and picks [item]. */
    private fun pick(label: String, item: String) {
        // The first click opens the menu through whatever node carries the label; the item is then
        // waited for, because the menu composes only after that click.
        see(label); ui.onNodeWithText(label).shown().performClick()
        // Matching on a click action picks the menu entry over any other node that shows the same
        // text.
        see(item); ui.onNode(hasText(item) and hasClickAction()).performClick()
    }

    /** Answers the file picker the [attach] click opened with one picked file. */
    private fun attachFile(name: String) {
        // Clicking attach makes the screen start an activity for a result; Robolectric records
        // that request instead of showing a picker.
        ui.onNodeWithContentDescription(s(R.string.it_attach)).shown().performClick()
        // A real file in the cache directory gives the result a file Uri the screen can open.
        val f = File(ctx.cacheDir, name).apply { writeText("vpn log") }
        val shadow = shadowOf(ui.activity)
        // If the click started no activity for a result, this is null and reading its intent on
        // the next line throws.
        val started = shadow.nextStartedActivityForResult
        // Delivers RESULT_OK for the recorded request, carrying the file Uri as the intent data,
        // as a picker would return it.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // The paperclip counter reading 1 confirms the screen accepted the picked file.
        see("📎 1")
    }

    @Test fun queueListsMyTicketsAndOpensOne() {
        open("employee")
        see("VPN drops every hour"); see("Laptop battery drains fast")
        click("VPN drops every hour")
        see("The VPN disconnects hourly.")
        // Exactly one node with the description checks that, after opening the ticket, the text is
        // rendered once and not duplicated.
        assertEquals(1, ui.onAllNodes(hasText("The VPN disconnects hourly.")).fetchSemanticsNodes().size)
    }

    @Test fun approverSeesTicketsWaitingForApproval() {
        open("itagent")
        // Both the approvals heading and a waiting ticket must appear for this user.
        see(s(R.string.it_approvals)); see("Install Power BI")
    }

    @Test fun assetLookupReportsAProblemOnThatDevice() {
        open("employee")
        // The found asset line and its holder must show before the report action becomes
        // available.
        type(s(R.string.it_asset_code), "AST-2001"); click(s(R.string.it_lookup))
        see("AST-2001 — HP LaserJet M404 printer (2nd floor)"); see(s(R.string.it_holder, "Shared"))
        click(s(R.string.it_report))
        pick(s(R.string.it_category), "Hardware problem")
        type(s(R.string.it_description), "Paper jam on tray 2")
        click(s(R.string.it_submit))
        see(s(R.string.it_asset_value, "AST-2001 — HP LaserJet M404 printer (2nd floor)"))
        // The new ticket is the last in the stub's list; its assetId is the stub's id for the
        // device, not the typed code.
        assertEquals("as-3", stub.server.state.itTickets.last().assetId)
    }

    @Test fun unknownAssetCodeShowsTheServerError() {
        open("employee")
        type(s(R.string.it_asset_code), "AST-9999"); click(s(R.string.it_lookup))
        see("Asset AST-9999 not found")
        // A failed lookup shows no report action at all.
        ui.onNodeWithText(s(R.string.it_report)).assertDoesNotExist()
    }

    @Test fun createTicketWithFieldsFilesAndNoStaleAnswers() {
        open("employee", Routes.itNew("Request"))
        pick(s(R.string.it_category), "Account and access")
        // The Request category adds a required System field; its answer must not survive the later
        // switch of type.
        pick("System *", "CRM")
        // Switching type drops the Request category and its answers.
        click("Incident"); pick(s(R.string.it_category), "Network / VPN")
        type(s(R.string.it_description), "No connection on floor 3")
        ui.onAllNodes(hasText("Low") and hasClickAction())[0].shown().performClick() // impact, not urgency
        type(s(R.string.it_location), "Floor 3"); type(s(R.string.it_phone), "555-0100")
        attachFile("vpn.log")
        click(s(R.string.it_submit))
        // The new ticket number appearing on screen shows the form was replaced by the ticket
        // detail.
        see("IT-2004") // the new ticket opens in place of the form
        val t = stub.server.state.itTickets.last()
        // The four stored values are compared as one list, so a failure shows them all at once; no
        // subject was typed, yet the subject matches the chosen category's label.
        assertEquals(listOf("Incident", "network", "Network / VPN", "3"), listOf(t.type, t.categoryId, t.subject, t.impact.toString()))
        // An empty fields map proves the System answer given under Request was dropped.
        assertTrue(t.fields.isEmpty())
        // single fails if no file or more than one file was stored.
        assertEquals("vpn.log", t.files.single().name)
    }

    @Test fun kbSuggestionSolvedClosesTheForm() {
        open("employee", Routes.itNew("Incident"))
        // Typing into the subject brings up knowledge-base suggestions; see advances the looper
        // past any delay before they appear.
        type(s(R.string.it_subject), "VPN")
        see("VPN keeps disconnecting"); click("VPN keeps disconnecting")
        see("Update the VPN client", substring = true)
        click(s(R.string.it_solved))
        // Reaching the queue heading means the form closed without filing a ticket.
        see(s(R.string.it_my_tickets))
        // The stub counts solved marks per article, so one click gives 1.
        assertEquals(1, stub.server.state.faqSolved["kb-1"])
    }

    @Test fun kbSearchAndReadAnArticle() {
        open("employee", Routes.IT_KB)
        see("Reset your ERP password")
        type(s(R.string.it_kb_search), "printer")
        // gone confirms that the search filtered the list before the matching article is opened.
        gone("Reset your ERP password")
        click("Printer shows paper jam")
        see("Open tray 2", substring = true)
    }

    @Test fun replyWithAFile() {
        open("employee", Routes.itTicket(Seed.itId("IT-2003")))
        type("Reply", "Still dropping")
        attachFile("trace.txt")
        click(s(R.string.ticket_send))
        // The reply text and the file name must both appear in the thread after sending.
        see(s(R.string.ticket_reply_sent)); see("Still dropping"); see("trace.txt")
    }

    @Test fun rateAResolvedTicket() {
        open("employee", Routes.itTicket(Seed.itId("IT-2001")))
        see(s(R.string.ticket_rate_title))
        // The star is found by its content description, formatted with 4, so this picks a rating
        // of four.
        ui.onNodeWithContentDescription(s(R.string.it_star, 4)).shown().performClick()
        click(s(R.string.ticket_rate))
        see(s(R.string.ticket_rated))
        assertEquals(4, stub.server.state.itTickets.first { it.id == Seed.itId("IT-2001") }.rating)
    }

    /** At the class's 400dp width Robolectric measures the dialog's window at two widths a frame
     *  and its text field never settles; on the default 320dp it does. */
    @Config(qualifiers = "w320dp-h1200dp")
    @Test fun reopenWithAReason() {
        open("employee", Routes.itTicket(Seed.itId("IT-2001")))
        click(s(R.string.ticket_reopen))
        type(s(R.string.ticket_reopen_reason_hint), "Battery still drains")
        // After sending, the reason is expected inside the thread text, so it is matched as a
        // substring.
        click(s(R.string.it_reopen_send))
        see(s(R.string.ticket_reopened)); see("Reopened: Battery still drains", substring = true)
    }

    @Test fun cancelAfterConfirming() {
        open("employee", Routes.itTicket(Seed.itId("IT-2003")))
        // The first click only asks for confirmation; the ticket is cancelled by the confirm
        // button.
        click("Cancel ticket"); click(s(R.string.it_cancel_yes))
        see(s(R.string.it_cancelled))
        assertEquals("Cancelled", stub.server.state.itTickets.first { it.id == Seed.itId("IT-2003") }.status)
    }

    @Test fun closeConfirmsTheResolution() {
        open("employee", Routes.itTicket(Seed.itId("IT-2001")))
        click(s(R.string.it_close_ticket))
        see(s(R.string.it_closed)); see("Resolution confirmed", substring = true)
    }

    @Test fun approverApproves() {
        open("itagent", Routes.itTicket(Seed.itId("IT-2002")))
        click(s(R.string.it_approve))
        see(s(R.string.it_approved))
        // Approving leaves the ticket with status New on the stub.
        assertEquals("New", stub.server.state.itTickets.first { it.id == Seed.itId("IT-2002") }.status)
    }

    @Test fun rejectNeedsANote() {
        open("itagent", Routes.itTicket(Seed.itId("IT-2002")))
        see(s(R.string.it_reject))
        // The reject button stays disabled until a note is typed.
        ui.onNode(hasText(s(R.string.it_reject)) and hasClickAction()).assertIsNotEnabled()
        type(s(R.string.it_approve_note), "No licence budget")
        click(s(R.string.it_reject))
        see(s(R.string.it_rejected)); see("Rejected: No licence budget", substring = true)
    }
}
