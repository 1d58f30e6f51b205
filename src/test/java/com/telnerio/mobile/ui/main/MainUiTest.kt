/*
 * Drives sign-in, password change, the main shell, the More menu, notifications, the profile and
 * the update prompt as a user would, against a stub server. Host wires this area's routes in a
 * NavHost beneath UpdateGate, and start mounts it in the theme at a chosen route. Some tests sign
 * in through the login form; others sign in on the stub first and start past it. Helpers wait up
 * to 15 s for text, scroll lazy lists to a row and replace field text by label. Assertions read
 * the screen, the stub's state and the login flag of AppGraph.repository.
 */
package com.telnerio.mobile.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.data.model.AppVersion
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.UpdateGate
import com.telnerio.mobile.ui.login.ChangePasswordScreen
import com.telnerio.mobile.ui.login.LoginScreen
import com.telnerio.mobile.ui.navigateClearing
import com.telnerio.mobile.ui.notifications.NotificationsScreen
import com.telnerio.mobile.ui.payslips.PayslipsScreen
import com.telnerio.mobile.ui.profile.ProfileScreen
import com.telnerio.mobile.ui.theme.HrTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Sign-in, password, main shell, Home, More, notifications, profile: driven as a user against the stub server. */
@RunWith(AndroidJUnit4::class)
class MainUiTest {
    /**
     * Order 0 makes the server rule the outer one, so it is running before the Compose rule sets
     * content.
     */
    @get:Rule(order = 0) val server = ServerRule()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<ComponentActivity>()

    /** The routes of this area, wired as AppNavHost wires them. */
    @Composable
    private fun Host(start: String) {
        val nav = rememberNavController()
        // Shared by the password and main screens: it logs out of AppGraph.repository first and
        // then navigates to LOGIN through navigateClearing.
        val logout = { AppGraph.repository.logout(); nav.navigateClearing(Routes.LOGIN) }
        // Composed for every start route, so the update prompt can appear over whichever screen
        // the test opens.
        UpdateGate()
        NavHost(nav, start) {
            composable(Routes.LOGIN) { LoginScreen(nav) }
            // forced defaults to false, so a CHANGE_PASSWORD route without the argument opens the
            // unforced change.
            composable(Routes.CHANGE_PASSWORD, listOf(navArgument("forced") { type = NavType.BoolType; defaultValue = false })) {
                ChangePasswordScreen(nav, onLogout = logout)
            }
            composable(Routes.MAIN) { MainScreen(onLogout = logout, nav = nav) }
            composable(Routes.NOTIFICATIONS) { NotificationsScreen(nav) }
            composable(Routes.PROFILE) { ProfileScreen(nav) }
            composable(Routes.PAYSLIPS) { PayslipsScreen(nav) }
        }
    }

    private fun start(route: String) = ui.setContent { HrTheme { Host(route) } }

    /**
     * Matches substrings, so greetings and messages are found inside longer texts.
     */
    private fun waitFor(text: String) = ui.waitUntil(15_000) {
        ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Brings a row of the screen's lazy list into view (the test window is small). */
    private fun scrollTo(text: String) = ui.waitUntil(15_000) {
        // Retries until the first scrollable container can scroll to a node with the text.
        // runCatching turns a failed scroll, for a row not yet loaded, into false so that
        // waitUntil polls again.
        runCatching { ui.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * onNodeWithText needs exactly one match, so the text must be unique on screen.
     */
    private fun tap(text: String) = ui.onNodeWithText(text).performScrollTo().performClick()

    /**
     * performTextReplacement overwrites the field, so the same label can be typed again, as the
     * password test does with the confirm field.
     */
    private fun type(label: String, value: String) = ui.onNodeWithText(label).performTextReplacement(value)

    private fun signIn(user: String, password: String) {
        // Typing the stub's URL as the server address points the app at the stub.
        type("Server address", server.server.url)
        type("User name", user)
        type("Password", password)
        tap("Sign in")
    }

    @Test
    fun signInOpensTheShellWithHomeData() {
        start(Routes.LOGIN)
        signIn("employee", "Passw0rd!")
        waitFor("Hello, Sara Haddad")
        // The leave balance row sits lower in the home list, so it is scrolled into view before
        // the tab checks.
        scrollTo("Annual leave")
        listOf("Home", "Attendance", "Leaves", "Payslips", "More").forEach {
            // Each tab label doubles as the assertion message, which names the missing tab.
            assertTrue(it, ui.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty())
        }
        // Visits follows fieldVisits, which Sara does not have.
        ui.onNodeWithText("Visits").assertDoesNotExist()
        assertTrue(AppGraph.repository.isLoggedIn())
    }

    @Test
    fun attendanceOnlyUserGetsItsTabsHelpPageAndPayslipsFromMore() {
        // Signing in on the stub first lets this test start at MAIN without the login form.
        server.signIn("guard")
        start(Routes.MAIN)
        waitFor("More")
        // This user gets neither the Leaves nor the Payslips tab.
        listOf("Leaves", "Payslips").forEach { ui.onNodeWithText(it).assertDoesNotExist() }
        ui.onNodeWithText("More").performClick()
        ui.onNodeWithText("IT inventory").assertDoesNotExist()
        tap("Help")
        // Help starts an external activity; its data string must end with the attendance product
        // parameter.
        assertTrue(shadowOf(ui.activity).nextStartedActivity.dataString!!.endsWith("&product=attendance"))
        tap("Payslips")
        // Opening Payslips from More must reach the payslip screen, checked by a text prefix.
        waitFor("Salary ")
    }

    @Test
    fun wrongPasswordShowsTheServersMessage_blankFieldIsRefused() {
        start(Routes.LOGIN)
        type("Server address", server.server.url)
        type("User name", "employee")
        // The password is still blank, so the form refuses before any request reaches the server.
        tap("Sign in")
        waitFor("Fill in all fields")
        type("Password", "nope")
        tap("Sign in")
        waitFor("Wrong user name or password")
        // A rejected sign-in leaves no session in the repository.
        assertFalse(AppGraph.repository.isLoggedIn())
    }

    @Test
    fun forcedChangeOfPasswordLeadsBackToTheShell() {
        start(Routes.LOGIN)
        signIn("newhire", "Welcome1")
        // The stub sends this user to the forced change screen after sign-in.
        waitFor("You must change your password")
        type("Current password", "Welcome1")
        type("New password", "Secret12")
        type("Confirm new password", "Secret13")
        tap("Save new password")
        // A mismatch between the new and confirm fields is caught before saving.
        waitFor("The new passwords do not match")
        // Only the confirm field is retyped, because type replaces its text.
        type("Confirm new password", "Secret12")
        tap("Save new password")
        waitFor("Hello, Maya Khoury")
        // The stub must now hold the new password for the user.
        assertEquals("Secret12", server.server.state.users.first { it.userName == "newhire" }.password)
        ui.onNodeWithText("You must change your password", substring = true).assertDoesNotExist()
    }

    @Test
    fun moreSignsOutAfterConfirmation() {
        server.signIn("employee")
        start(Routes.MAIN)
        waitFor("More")
        ui.onNodeWithText("More").performClick()
        tap("Sign out")
        // Dismissing the first dialog with Stay signed in must keep the session.
        ui.onNodeWithText("Stay signed in").performClick()
        assertTrue(AppGraph.repository.isLoggedIn())
        tap("Sign out")
        ui.onNodeWithText("Yes, sign out").performClick()
        // The login form showing again, together with the flag below, proves sign-out went
        // through.
        waitFor("Server address")
        assertFalse(AppGraph.repository.isLoggedIn())
    }

    @Test
    fun notificationsMarkReadAndTheBadgeFollows() {
        // Adding one notification for u1 is expected to bring the bell's unread count to 2.
        server.server.state.notify("u1", "Announcement", "Town hall", "Friday at ten")
        server.signIn("employee")
        start(Routes.MAIN)
        // Matches the bell only while its badge shows the given count.
        val bellWith = { n: String -> hasContentDescription("Notifications") and hasText(n) }
        ui.waitUntil(15_000) { ui.onAllNodes(bellWith("2")).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("Notifications").performClick()
        waitFor("Payslip ready")
        ui.onNodeWithText("Payslip ready").performClick()
        // Opening the notification marks n-1 read on the stub; polling waits for that request to
        // land.
        ui.waitUntil(15_000) { server.server.state.notes.first { it.id == "n-1" }.read }
        ui.onNodeWithContentDescription("Back").performClick()
        // After one note is read, the badge must drop to 1.
        ui.waitUntil(15_000) { ui.onAllNodes(bellWith("1")).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription("Notifications").performClick()
        ui.onNodeWithContentDescription("Mark all as read").performClick()
        // Waits until every note of u1 on the stub is marked read.
        ui.waitUntil(15_000) { server.server.state.notes.filter { it.userId == "u1" }.all { it.read } }
        ui.onNodeWithContentDescription("Back").performClick()
        // Also requiring the bell to be on screen keeps the check from passing early while the
        // shell is not yet back.
        ui.waitUntil(15_000) {
            ui.onAllNodes(hasContentDescription("Notifications")).fetchSemanticsNodes().isNotEmpty() &&
                ui.onAllNodes(bellWith("1")).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun profileShowsMeTrainingsReviewsAndChangesPassword() {
        server.signIn("employee")
        start(Routes.PROFILE)
        waitFor("Sara Haddad")
        ui.onNodeWithText("Accountant").assertExists()
        // Each scrollTo brings a later section row into view, in order down the profile.
        scrollTo("Information security basics")
        scrollTo("Omar Nasser")
        scrollTo("Change password")
        ui.onNodeWithText("Change password").performClick()
        type("Current password", "Passw0rd!")
        type("New password", "Better99")
        type("Confirm new password", "Better99")
        tap("Save new password")
        // After saving, the flow returns to the profile.
        waitFor("My profile")
        assertEquals("Better99", server.server.state.users.first { it.userName == "employee" }.password)
    }

    @Test
    fun updatePromptCanBeSkippedUnlessForced() {
        val apk = "https://example.test/app.apk"
        // minVersionCode 1 keeps this prompt skippable.
        server.server.state.appVersion = AppVersion(versionCode = 16, minVersionCode = 1, versionName = "2.5", downloadUrl = apk)
        server.signIn("employee")
        start(Routes.PROFILE)
        waitFor("Version 2.5 is available.")
        ui.onNodeWithText("Skip").performClick()
        ui.onNodeWithText("Update available").assertDoesNotExist()
        // Checked again on every resume; below minVersionCode there is no way past it.
        server.server.state.appVersion = AppVersion(versionCode = 17, minVersionCode = 17, versionName = "3.0", downloadUrl = apk)
        // Stepping the activity down to STARTED and back to RESUMED triggers the version check
        // that runs on resume.
        ui.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor("This version is no longer supported")
        // With minVersionCode raised to 17, the prompt offers no Skip.
        ui.onNodeWithText("Skip").assertDoesNotExist()
    }
}
