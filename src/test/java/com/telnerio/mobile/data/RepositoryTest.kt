package com.telnerio.mobile.data

import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.stubs.HrServer
import com.telnerio.stubs.Seed
import java.net.ServerSocket
import java.time.LocalDate
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer as HrApp builds it (AppGraph), against the replacement HR server in stubs/. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private lateinit var server: HrServer
    private val repo get() = AppGraph.repository
    private val atOffice = PunchRequest(Seed.OFFICE_LAT, Seed.OFFICE_LNG, 5.0, false)

    @Before fun start() {
        server = HrServer.start()
        repo.setServer(server.url)
    }

    @After fun stop() = server.stop()

    private suspend fun signIn() = assertTrue(repo.login("employee", Seed.PASSWORD) is ApiResult.Success)

    /** A server that is down: an address where nothing listens. */
    private fun downAddress() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    @Test fun signInStoresTokensAndLoadsMe() = runBlocking {
        signIn()
        assertFalse(AppGraph.session.getAccessToken().isNullOrBlank())
        assertFalse(AppGraph.session.getRefreshToken().isNullOrBlank())
        assertTrue(repo.isLoggedIn())
        assertTrue(repo.loadMe() is ApiResult.Success)
        assertEquals("Sara Haddad", repo.me.value?.fullName)
    }

    @Test fun expiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        signIn()
        val old = AppGraph.session.getAccessToken()
        server.expireAccessTokens()
        assertTrue(repo.loadMe() is ApiResult.Success)
        assertNotEquals(old, AppGraph.session.getAccessToken())
    }

    @Test fun refusedRefreshClearsTokensAndSignalsLogout() = runBlocking {
        signIn()
        server.state.dropTokens("u1")
        val logout = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            withTimeout(10_000) { SessionEvents.logout.first() }
        }
        assertEquals(401, (repo.loadMe() as ApiResult.Error).code)
        logout.await()
        assertNull(AppGraph.session.getAccessToken())
        assertFalse(repo.isLoggedIn())
    }

    @Test fun serverErrorTextReachesTheCaller() = runBlocking {
        signIn()
        val r = repo.changePassword("not-my-password", "Another1!") as ApiResult.Error
        assertEquals(UiText.Plain("Current password is wrong"), r.message)
        assertEquals(400, r.code)
    }

    @Test fun punchWhileServerIsDownIsQueuedAndReplayed() = runBlocking {
        signIn()
        repo.setServer(downAddress())
        assertTrue(repo.punch(atOffice) is ApiResult.Success)
        assertEquals(listOf("punch"), repo.getPendingOps().map { it.kind })
        assertEquals(1, repo.syncState.value.pending)
        repo.setServer(server.url)
        assertTrue(repo.syncNow())
        assertTrue(repo.getPendingOps().isEmpty())
        assertNotNull(server.state.punches.single { it.userId == "u1" && it.date == LocalDate.now() }.checkIn)
    }

    @Test fun rejectedReplayMovesTheOpToFailed() = runBlocking {
        signIn()
        repo.setServer(downAddress())
        repo.punch(atOffice.copy(isMock = true))
        repo.setServer(server.url)
        assertTrue(repo.syncNow())
        assertEquals("Mock locations are not accepted", repo.getFailedOps().single().error)
        assertTrue(server.state.punches.none { it.userId == "u1" && it.date == LocalDate.now() })
    }
}
