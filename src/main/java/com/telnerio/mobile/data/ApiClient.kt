package com.telnerio.mobile.data

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.telnerio.mobile.data.model.RefreshRequest
import com.telnerio.mobile.data.model.TokenResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(
    private val session: SessionStore,
    private val languageProvider: () -> String,
) {

    /**
     * Read without locking in api(). Replaced under the lock when the server URL changes.
     */
    @Volatile private var cachedBaseUrl: String? = null
    @Volatile private var cachedService: ApiService? = null

    val gson: Gson = GsonBuilder().create()

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    private val logging = HttpLoggingInterceptor().apply {
        // Kept off so no request or response data reaches Logcat.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val headersInterceptor = Interceptor { chain ->
        val req = chain.request()
        val b = req.newBuilder()
            .header("X-Lang", languageProvider())
            .header("Accept", "application/json")
        val token = session.getAccessToken()
        // Login and refresh calls never get the bearer. An Authorization header set by the caller
        // is left as is.
        if (!token.isNullOrBlank() && req.header("Authorization") == null && !isAuthPath(req)) {
            b.header("Authorization", "Bearer $token")
        }
        chain.proceed(b.build())
    }

    /**
     * Has no header interceptor and no authenticator. A 401 from auth/refresh therefore never
     * re-enters tokenAuthenticator, and no stale bearer is attached.
     */
    private val refreshClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    private val refreshLock = Any()

    /**
     * 401 → call auth/refresh synchronously and retry once. Force-logout when the
     * refresh is refused or fails (not on network errors); [SessionEvents.emitLogout]
     * lets the UI navigate.
     */
    private val tokenAuthenticator = object : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            // A 401 from login or refresh is passed straight to the caller, with no retry.
            if (isAuthPath(response.request)) return null
            // Already tried to refresh this request once — give up.
            if (response.priorResponse != null) {
                forceLogout()
                return null
            }

            // Concurrent 401s queue here, so only the first one calls auth/refresh. The rest take
            // the new token at the check below.
            synchronized(refreshLock) {
                // "Bearer abc" → "abc", for comparison with the stored access token.
                val staleToken = response.request.header("Authorization")?.removePrefix("Bearer ")?.trim()
                val nowToken = session.getAccessToken()
                // Another thread already refreshed → just retry with the new token.
                if (!nowToken.isNullOrBlank() && nowToken != staleToken) {
                    return response.request.newBuilder().header("Authorization", "Bearer $nowToken").build()
                }
                val refreshTok = session.getRefreshToken()
                if (refreshTok.isNullOrBlank()) {
                    forceLogout(); return null
                }
                val refreshReq = Request.Builder()
                    .url(baseUrl() + "auth/refresh")
                    .header("X-Lang", languageProvider())
                    .header("Accept", "application/json")
                    .post(gson.toJson(RefreshRequest(refreshTok)).toRequestBody(jsonMediaType))
                    .build()
                return try {
                    refreshClient.newCall(refreshReq).execute().use { r ->
                        if (!r.isSuccessful) { forceLogout(); return null }
                        val body = r.body?.string()
                        val tokens = if (!body.isNullOrBlank()) gson.fromJson(body, TokenResponse::class.java) else null
                        val newAccess = tokens?.accessToken
                        if (tokens == null || newAccess.isNullOrBlank()) { forceLogout(); return null }
                        // A refresh response without a refresh token keeps the old one.
                        session.saveTokens(newAccess, tokens.refreshToken ?: refreshTok)
                        response.request.newBuilder()
                            .header("Authorization", "Bearer $newAccess")
                            .build()
                    }
                } catch (e: IOException) {
                    // Transient network issue — keep the session, surface failure to caller.
                    Log.w(TAG, "Token refresh failed (network)", e); null
                } catch (e: Exception) {
                    // Covers non-network failures such as an unparsable token body.
                    Log.w(TAG, "Token refresh failed", e); forceLogout(); null
                }
            }
        }
    }

    private fun isAuthPath(request: Request): Boolean {
        val path = request.url.encodedPath
        // Suffix match works under any base path, e.g. "/api/mobile/auth/login".
        return path.endsWith("/auth/login") || path.endsWith("/auth/refresh")
    }

    /** Clears tokens; emits logout only if the user was actually signed in. */
    private fun forceLogout() {
        // Checked before clearing. A second forceLogout from another failing request sees no
        // tokens and emits nothing.
        val hadTokens = !session.getAccessToken().isNullOrBlank() || !session.getRefreshToken().isNullOrBlank()
        session.clearTokens()
        if (hadTokens) SessionEvents.emitLogout()
    }

    private val okHttp: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(headersInterceptor)
        .addInterceptor(logging)
        .authenticator(tokenAuthenticator)
        .build()

    /** The Retrofit service bound to the current server URL (cached). */
    fun api(): ApiService {
        val url = baseUrl()
        // Fast path without the lock. The service is rebuilt only when baseUrl() differs from the
        // one it was built for. The URL is read before the service, which is stored before it, so
        // a matching URL never comes with the previous service.
        val existingUrl = cachedBaseUrl
        val existing = cachedService
        if (existing != null && existingUrl == url) return existing
        return synchronized(this) {
            val again = cachedService
            if (again != null && cachedBaseUrl == url) again
            else Retrofit.Builder()
                .baseUrl(url)
                .client(okHttp)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(ApiService::class.java)
                .also { cachedService = it; cachedBaseUrl = url }
        }
    }

    /** Base URL ends with /api/mobile/. */
    fun baseUrl(): String {
        val server = SessionStore.normalizeServer(session.serverUrl)
        // Retrofit requires the trailing slash. Relative paths such as "auth/refresh" resolve
        // after "mobile/".
        return "$server/api/mobile/"
    }

    companion object { private const val TAG = "ApiClient" }
}
