package com.telnerio.mobile

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app as built (HrApp, MainActivity, AppRoot, AppNavHost) starts signed out, signs in, shows main. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule(order = 0) val server = ServerRule()
    // The sign-in screen resumes after the network call in its composition scope; the rule's default
    // (unconfined) dispatcher would resume it on the network thread, Android's on the main thread.
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private fun field(id: Int) = app.onNodeWithText(app.activity.getString(id))

    private fun see(text: String) = app.waitUntil(15_000) { app.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInFromTheStartScreenOpensMain() {
        field(R.string.login_server).performTextReplacement(server.server.url)
        field(R.string.login_user).performTextInput("employee")
        field(R.string.login_password).performTextInput(ServerRule.PASSWORD)
        field(R.string.login_sign_in).performClick()
        see(app.activity.getString(R.string.greeting, "Sara Haddad"))
    }

    @Test
    fun refusedTokenRefreshSignsOutToTheStartScreen() {
        signInFromTheStartScreenOpensMain()
        server.server.state.dropTokens("u1")
        app.onNodeWithContentDescription(app.activity.getString(R.string.refresh)).performClick()
        see(app.activity.getString(R.string.login_sign_in))
        assertFalse(AppGraph.repository.isLoggedIn())
    }
}
