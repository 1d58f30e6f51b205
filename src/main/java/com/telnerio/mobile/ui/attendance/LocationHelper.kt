/*
 * Location access for punches: permission and settings checks, a current-location lookup and a
 * mock-location test. currentLocation first takes the newest last-known fix across enabled
 * providers and returns it if it is under a minute old. Otherwise it asks one provider for a new
 * fix, waiting up to fifteen seconds. If that fails, it falls back to the stale fix. All calls go
 * to the platform LocationManager, mostly through the AndroidX compat helpers.
 */
package com.telnerio.mobile.ui.attendance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/** Location for punches, visits and ESM actions, straight from the platform LocationManager. */
object LocationHelper {
    val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Last-known fixes younger than this are returned without asking for a new one.
     */
    private const val FRESH_MS = 60_000L
    private const val TIMEOUT_MS = 15_000L

    /** Fine or coarse is enough. */
    fun hasPermission(context: Context): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean =
        manager(context)?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false

    /** A fresh last-known fix if there is one, otherwise one new fix; null without permission or fix. */
    @Suppress("MissingPermission")
    suspend fun currentLocation(context: Context): Location? {
        if (!hasPermission(context)) return null
        val lm = manager(context) ?: return null
        // Only enabled providers; with none, last is null and the lookup returns null.
        val providers = lm.getProviders(true)
        // A provider that throws is skipped rather than failing the whole lookup; the newest fix
        // by time wins.
        val last = providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
        if (last != null && System.currentTimeMillis() - last.time < FRESH_MS) return last
        // GPS is preferred, then network, then whichever enabled provider comes first.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { it in providers } ?: providers.firstOrNull() ?: return last
        val fresh = withTimeoutOrNull(TIMEOUT_MS) {
            suspendCancellableCoroutine<Location?> { cont ->
                val signal = CancellationSignal()
                // Cancellation, including by the timeout, cancels the platform request through the
                // signal.
                cont.invokeOnCancellation { signal.cancel() }
                // The callback runs on the main executor; isActive prevents resuming a coroutine
                // the timeout already cancelled.
                LocationManagerCompat.getCurrentLocation(
                    lm, provider, signal, ContextCompat.getMainExecutor(context)
                ) { if (cont.isActive) cont.resume(it) }
            }
        }
        // A timeout or a null answer falls back to the older last-known fix, which may itself be
        // null.
        return fresh ?: last
    }

    /**
     * location.isMock exists from API 31; older versions use the deprecated isFromMockProvider.
     */
    @Suppress("DEPRECATION")
    fun isMock(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) location.isMock else location.isFromMockProvider

    private fun manager(context: Context) =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
}
