package com.telnerio.mobile

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.telnerio.stubs.HrServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the replacement HR server on this machine (port: -Dhr.port,
 * default 5071), opens the app (HrApp, MainActivity) under Robolectric, types the server address
 * on the sign-in screen and saves a screenshot of that first screen as target/app-start.png.
 * Run it with `mvn -B test -Dtest=AppStart`; not part of the test suite (the name has no Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val server = HrServer.start(System.getProperty("hr.port", "5071").toInt())
        try {
            app.onNodeWithText(app.activity.getString(R.string.login_server))
                .performTextReplacement(server.url)
            app.waitUntil { app.onAllNodes(hasText(server.url)).fetchSemanticsNodes().isNotEmpty() }
            app.waitForIdle()
            val window = app.activity.window
            val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            val out = File("target/app-start.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("app started against ${server.url}; first screen saved to ${out.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
