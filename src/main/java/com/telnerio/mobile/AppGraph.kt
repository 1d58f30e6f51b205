/*
 * Builds the session store, API client, offline store and repository in dependency order, and
 * chooses the language code sent as X-Lang. Call init before reading any lateinit property.
 */
package com.telnerio.mobile

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.telnerio.mobile.data.ApiClient
import com.telnerio.mobile.data.OfflineStore
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.SessionStore
import com.telnerio.mobile.sync.SyncWorker
import java.util.Locale

/**
 * Manual dependency graph.
 * Initialised from [HrApp].
 */
object AppGraph {
    lateinit var session: SessionStore
        private set
    lateinit var apiClient: ApiClient
        private set
    lateinit var repository: Repository
        private set

    fun init(context: Context) {
        session = SessionStore(context)
        // Passed as a lambda, so the language is read again on every request rather than fixed
        // here.
        apiClient = ApiClient(session, { xLang() })
        val appCtx = context.applicationContext
        val store = OfflineStore(appCtx, apiClient.gson)
        repository = Repository(apiClient, session, store, { SyncWorker.schedule(appCtx) })
    }

    @Volatile
    var uiLanguage: String? = null

    /**
     * Prefers uiLanguage, then the first AppCompat application locale, then the device default.
     * Anything but "en" becomes "ar", so "fr" yields "ar".
     */
    fun xLang(): String {
        var lang = uiLanguage
        if (lang == null) {
            lang = try {
                val appLocales = AppCompatDelegate.getApplicationLocales()
                if (!appLocales.isEmpty) appLocales[0]?.language else null
            } catch (_: Throwable) { null } ?: Locale.getDefault().language
        }
        return if ("en".equals(lang, ignoreCase = true)) "en" else "ar"
    }
}
