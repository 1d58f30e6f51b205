/*
 * Hosts AttendanceTab alone in a bare activity, signed in as the employee against the stub server.
 * It adds a simulated GPS fix and a snackbar host, so the tab's messages can be awaited. showTab
 * runs before every test and leaves the tab loaded and ready to punch. The tests cover a punch
 * with location permission granted, a punch whose permission request is answered with a denial,
 * and the month list reaching today.
 */
package com.telnerio.mobile.hr

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.ServerRule
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.ui.attendance.AttendanceTab
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AttendanceTest {
    @get:Rule(order = 0) val server = ServerRule("employee")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    @Before fun showTab() {
        // Location on, with a fresh fix inside the employee's office geofence.
        val lm = compose.activity.getSystemService(LocationManager::class.java)
        // Location services and the GPS provider are both switched on before the fix is simulated.
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // time is set to now, so the fix is fresh; an unset time would leave the fix dated at the
        // epoch.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2001; longitude = 55.2701; accuracy = 8f; time = System.currentTimeMillis()
        })
        compose.setContent {
            val snackbar = SnackbarHostState()
            // emptyFlow() gives the tab a first argument that never emits.
            Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { AttendanceTab(emptyFlow(), snackbar) }
        }
        // The wait requires Punch in to be enabled, not just shown, so no test clicks before the
        // tab is ready.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Punch in") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun punchInSendsTheFixAndShowsTheCheckIn() {
        // Permission is granted only in this test. deniedPermissionPunchesNothing leaves it
        // ungranted, so its click asks for permission instead.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.onNodeWithText("Punch in").performClick()
        compose.awaitText("Checked in at", substring = true)
        compose.awaitText("Punch out")
        // The server has today's check-in.
        val status = runBlocking { AppGraph.repository.punchStatus() } as ApiResult.Success
        // Checks the server side too: todayCheckIn is set in the status read back through the
        // repository.
        assertNotNull(status.data.todayCheckIn)
    }

    @Test fun deniedPermissionPunchesNothing() {
        compose.onNodeWithText("Punch in").performClick()
        // The request that the click made; its code and permissions are sent back with every entry
        // denied.
        val request = shadowOf(compose.activity).lastRequestedPermission
        // The result is delivered on the UI thread, as the system would deliver it.
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        compose.awaitText("Location permission is needed to punch")
        // The button still reads Punch in, so no punch was made.
        compose.onNodeWithText("Punch in").assertIsDisplayed()
    }

    @Test fun monthShowsTodayInTheListView() {
        // Switches the month view through the button with this content description.
        compose.onNodeWithContentDescription("리스트 보기").performClick()
        // Today is the month's last row.
        val today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
        // scrollTo throws while the list has not loaded or has no row with today's text, so
        // runCatching turns each failure into a retry for up to 15 seconds.
        compose.waitUntil(15_000) { runCatching { compose.scrollTo(today) }.isSuccess }
    }
}
