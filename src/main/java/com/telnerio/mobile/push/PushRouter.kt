package com.telnerio.mobile.push

import android.content.Intent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Push olaylarını UI'a taşıyan köprü (singleton).
 *  - received: ön planda gelen push "type"
 *  - pendingOpen/pendingTab/pendingLink: kullanıcı bildirime dokunduğunda sekme + link
 */
object PushRouter {

    const val EXTRA_TYPE = "type"
    const val EXTRA_LINK = "link"
    const val EXTRA_FROM_PUSH = "from_push"

    // ön planda gelen data push tipleri
    private val _received = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /**
     * tryEmit never suspends; with no collector, or a full buffer of 8, the type is dropped.
     */
    val received = _received.asSharedFlow()

    // dokununca açılacak (type, link) — null değilken tüketilene dek
    private val _pendingOpen = MutableStateFlow<String?>(null)
    val pendingOpen = _pendingOpen.asStateFlow()
    @Volatile var pendingLink: String? = null
        private set

    // dokunmayla istenen alt sekme
    private val _pendingTab = MutableStateFlow<String?>(null)
    val pendingTab = _pendingTab.asStateFlow()

    fun onReceived(type: String) { _received.tryEmit(type) }

    /** MainActivity intent'inden push hedefini çıkar (FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY hariç). */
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
        // aynı extras'ın tekrar işlenmemesi için temizle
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
