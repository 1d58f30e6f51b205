/*
 * Holds the login tokens and server address in one SharedPreferences instance that is picked at
 * construction: encrypted when the master key and encrypted file can be built, otherwise a plain
 * private file. Addresses are normalized on write, and token writes commit synchronously under the
 * instance lock.
 */
package com.telnerio.mobile.data

import android.content.Context
import com.telnerio.mobile.BuildConfig
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Session storage: the tokens and the server address.
 *
 * Backed by [EncryptedSharedPreferences]; if encrypted storage can't be created, plain prefs are
 * used instead.
 */
class SessionStore(context: Context) {

    /**
     * The storage choice is made once and kept for the object's whole lifetime.
     */
    private val prefs: SharedPreferences = createPrefs(context.applicationContext)

    /** The server base URL, stored normalized. Falls back to the default host. */
    var serverUrl: String
        get() = prefs.getString(KEY_SERVER, null)?.takeIf { it.isNotBlank() } ?: BuildConfig.DEFAULT_SERVER
        set(value) { prefs.edit().putString(KEY_SERVER, normalizeServer(value)).apply() }

    /** True once a server URL has been saved. */
    val hasSavedServer: Boolean get() = !prefs.getString(KEY_SERVER, null).isNullOrBlank()

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS, null)
    fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH, null)
    /**
     * A missing or blank access token means logged out.
     */
    fun isLoggedIn(): Boolean = !getAccessToken().isNullOrBlank()

    /**
     * Both tokens are written in one committed edit, and a null argument removes that key.
     */
    @Synchronized
    fun saveTokens(access: String?, refresh: String?) {
        prefs.edit().putString(KEY_ACCESS, access).putString(KEY_REFRESH, refresh).commit()
    }

    /**
     * Only the two tokens are removed; the server URL stays.
     */
    @Synchronized
    fun clearTokens() {
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).commit()
    }

    companion object {
        private const val TAG = "SessionStore"
        private const val FILE_ENCRYPTED = "hr_session_secure"
        private const val FILE_PLAIN = "hr_session"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_SERVER = "server_url"

        /** Accepts `hr.example`, `http://host:5071` or a full `…/api/mobile` and returns a bare base URL. */
        fun normalizeServer(raw: String): String {
            var v = raw.trim()
            // Blank input yields the default host.
            if (v.isEmpty()) return BuildConfig.DEFAULT_SERVER
            if (!v.startsWith("http://", ignoreCase = true) && !v.startsWith("https://", ignoreCase = true)) {
                v = "https://$v"
            }
            while (v.endsWith("/")) v = v.dropLast(1)
            if (v.endsWith("/api/mobile", ignoreCase = true)) v = v.dropLast("/api/mobile".length)
            return v
        }

        /**
         * Any failure falls back to a separate plain file, where values saved in the encrypted
         * file are not visible.
         */
        private fun createPrefs(context: Context): SharedPreferences {
            return try {
                val key = MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                EncryptedSharedPreferences.create(
                    context, FILE_ENCRYPTED, key,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                )
            } catch (e: Exception) {
                Log.w(TAG, "Encrypted prefs unavailable, falling back to plain prefs", e)
                context.getSharedPreferences(FILE_PLAIN, Context.MODE_PRIVATE)
            }
        }
    }
}
