package com.telnerio.mobile

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.telnerio.mobile.push.PushRouter
import com.telnerio.mobile.ui.theme.HrTheme

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lock the in-app language to whatever this activity's configuration says.
        // Done before setContent so AppGraph.xLang() sends the right X-Lang on
        // every API call from this point.
        AppGraph.uiLanguage = runCatching {
            // An exception or missing locale yields null, so xLang() falls back to the AppCompat
            // app locales, then the device default.
            resources.configuration.locales[0]?.language
        }.getOrNull()
        // Open from a notification tap only on a fresh launch (no saved state).
        if (savedInstanceState == null) {
            // On recreation the activity keeps its launch intent, which would otherwise be routed
            // a second time.
            PushRouter.onIntent(intent)
        }
        setContent { HrTheme { AppRoot() } }
    }

    // Notification tap while the app is already running.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        PushRouter.onIntent(intent)
    }
}
