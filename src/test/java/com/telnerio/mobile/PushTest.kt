/*
 * Drives a push message through HrMessagingService under Robolectric and checks where the tap on
 * its notification lands in the running MainActivity. pushAndTap delivers the message, takes the
 * one notification it posted, and hands that notification's content intent to the open activity as
 * a new intent. The tests then wait for text that the routed screen loads from the stub server.
 * The token test instead checks the push tokens that the server stored.
 */
package com.telnerio.mobile

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.push.HrMessagingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push from arrival to tap: the service posts on hr_general, the tap reaches MainActivity and AppNavHost routes it. */
@RunWith(AndroidJUnit4::class)
class PushTest {
    /**
     * Order 0 makes this rule wrap the compose rule. The server is up and the employee signed in
     * before MainActivity starts, and the server stops only after the activity has closed.
     */
    @get:Rule(order = 0) val server = ServerRule("employee")
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()
    private val context: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the service is built on its first use inside a test, after both rules have run.
     */
    private val service by lazy { Robolectric.setupService(HrMessagingService::class.java) }

    /** A push arrives through HrMessagingService; the user taps its notification while the app is open. */
    private fun pushAndTap(type: String, link: String? = null) {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The link key is added only when link is non-null, so a call with a type alone sends a
        // message with a single data entry.
        val message = RemoteMessage.Builder("x").addData("type", type).apply { link?.let { addData("link", it) } }.build()
        service.onMessageReceived(message)
        // single() fails the test unless exactly one notification was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("hr_general", posted.channelId)
        // savedIntent is the intent wrapped in the notification's PendingIntent. Delivering it
        // through callActivityOnNewIntent models a tap while the activity is already open, not a
        // cold start.
        val tap = shadowOf(posted.contentIntent).savedIntent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.activity, tap)
    }

    /**
     * Allows 15 seconds because the routed screen fetches its text from the stub server on another
     * thread.
     */
    private fun waitForText(text: String) =
        app.waitUntil(15_000) { app.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun itTicketLinkOpensThatTicket() {
        // The ticket is created first, so the push can link to an id that the server knows.
        val created = runBlocking {
            AppGraph.repository.itCreateTicket(ItNewTicketBody(categoryId = "network", subject = "Wi-Fi down", description = "No signal on floor 3."))
        }
        val ticket = (created as ApiResult.Success).data
        pushAndTap("Ticket", "it/tickets/${ticket.id}")
        // The detail's top bar carries the number alone (the IT list shows it with category and date).
        waitForText(ticket.number!!)
        // The description shows that the detail screen loaded the ticket itself, not just a bar
        // with its number.
        waitForText("No signal on floor 3.")
    }

    @Test
    fun unknownTypeOpensNotifications() {
        pushAndTap("Birthday")
        waitForText(app.activity.getString(R.string.notifications_title))
    }

    @Test
    fun newTokenIsRegisteredOnTheServer() {
        service.onNewToken("tok-1")
        // pushTokens is keyed by user id, and u1 is the signed-in employee. The registration may
        // finish after onNewToken returns, so the test polls.
        app.waitUntil(15_000) { server.server.state.pushTokens["u1"]?.contains("tok-1") == true }
    }
}
