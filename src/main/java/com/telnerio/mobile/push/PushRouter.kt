package com.telnerio.mobile.push

import android.content.Intent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Bridge that carries push events to the UI (singleton).
 *  - received: push "type" arriving in the foreground
 *  - pendingOpen/pendingTab/pendingLink: tab + link when the user taps a notification
 */
object PushRouter {

    const val EXTRA_TYPE = "type"
    const val EXTRA_LINK = "link"
    const val EXTRA_FROM_PUSH = "from_push"

    // data push types arriving in the foreground
    private val _received = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * tryEmit never suspends; with no collector, or a full buffer of 8, the type is dropped.
     */
    val received = _received.asSharedFlow()

    // (type, link) to open on tap — while non-null, until consumed
    private val _pendingOpen = MutableStateFlow<String?>(null)
    val pendingOpen = _pendingOpen.asStateFlow()
    @Volatile var pendingLink: String? = null
        private set

    // sub-tab requested by a tap
    private val _pendingTab = MutableStateFlow<String?>(null)
    val pendingTab = _pendingTab.asStateFlow()

    fun onReceived(type: String) { _received.tryEmit(type) }

    /** Extracts the push target from the MainActivity intent (except FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY). */
    fun onIntent(intent: Intent?) {
        if (intent == null) return
        // Reopening from recents replays the old intent, which would reopen a stale push.
        if ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return
        val extras = intent.extras ?: return
        val type = extras.getString(EXTRA_TYPE) ?: return
        // Also accepts intents carrying FCM's own google.message_id extra.
        val fromPush = extras.containsKey(EXTRA_FROM_PUSH) || extras.containsKey("google.message_id")
        if (!fromPush) return
        // Link is set before the type is published, so a pendingOpen collector reads the matching
        // link.
        pendingLink = extras.getString(EXTRA_LINK)
        _pendingOpen.value = type
        // clear so the same extras are not processed again
        intent.removeExtra(EXTRA_TYPE)
        intent.removeExtra(EXTRA_LINK)
    }

    /**
     * Link is cleared with the type so a later open never reuses an old link.
     */
    fun consumeOpen() { _pendingOpen.value = null; pendingLink = null }
    fun openTab(tab: String) { _pendingTab.value = tab }
    fun consumeTab() { _pendingTab.value = null }
}
