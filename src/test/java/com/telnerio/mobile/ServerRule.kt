package com.telnerio.mobile

import android.os.Looper
import com.telnerio.mobile.data.ApiResult
import com.telnerio.stubs.HrServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the replacement HR server (stubs/) on a free port of this machine and points the app at
 * it, as a user types the address on the sign-in screen; signs [signInAs] in when given.
 */
class ServerRule(private val signInAs: String? = null) : ExternalResource() {
    lateinit var server: HrServer

    override fun before() {
        server = HrServer.start(0)
        AppGraph.repository.setServer(server.url)
        signInAs?.let { signIn(it) }
    }

    /**
     * Also runs the main looper: an activity that sets its own content (MainActivity) leaves its
     * screens' last state writes there when the compose rule inside this one closes it; reset
     * unrun by Robolectric, they would keep Compose from getting idle in the tests that follow.
     */
    override fun after() {
        server.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun signIn(user: String, password: String = PASSWORD) = runBlocking {
        val result = AppGraph.repository.login(user, password)
        check(result is ApiResult.Success) { "sign-in of $user failed: $result" }
        AppGraph.repository.loadMe()
    }

    companion object {
        const val PASSWORD = "Passw0rd!"
    }
}
