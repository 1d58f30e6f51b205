package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.AppVersion
import com.telnerio.mobile.data.model.AttendanceDay
import com.telnerio.mobile.data.model.ErrorBody
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.TokenResponse
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.push.PushManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class Repository(
    internal val client: ApiClient,
    private val session: SessionStore,
    private val store: OfflineStore? = null, // локальный кэш (offline-first)
    private val scheduleSync: () -> Unit = {}, // постановка фоновой синхронизации
) {
    private val _me = MutableStateFlow<Me?>(null)
    val me: StateFlow<Me?> = _me.asStateFlow()

    private val _leavesVersion = MutableStateFlow(0)
    val leavesVersion: StateFlow<Int> = _leavesVersion.asStateFlow()
    private val _requestsVersion = MutableStateFlow(0)
    val requestsVersion: StateFlow<Int> = _requestsVersion.asStateFlow()
    private val _ticketsVersion = MutableStateFlow(0)
    val ticketsVersion: StateFlow<Int> = _ticketsVersion.asStateFlow()
    private val _visitsVersion = MutableStateFlow(0)
    val visitsVersion: StateFlow<Int> = _visitsVersion.asStateFlow()

    private val _sync = MutableStateFlow(SyncState())
    val syncState: StateFlow<SyncState> = _sync.asStateFlow()

    /** Сериализует синхронизацию офлайн-очереди. */
    private val syncMutex = Mutex()

    private val _esmVersion = MutableStateFlow(0)
    val esmVersion: StateFlow<Int> = _esmVersion.asStateFlow()
    private val _itVersion = MutableStateFlow(0)
    val itVersion: StateFlow<Int> = _itVersion.asStateFlow()

    /** Кэш справочников ESM. */
    private var cachedEsmMeta: EsmMeta? = null

    /**
     * Справочники визитов. Кэшируются в памяти и сбрасываются при выходе вместе с сессией.
     */
    private var cachedVisitMeta: VisitMeta? = null

    val serverUrl: String get() = session.serverUrl
    val isLoggedIn: Boolean get() = session.isLoggedIn

    /** Универсальный вызов API → [ApiResult] (в IO-диспетчере). */
    private suspend fun <T> call(block: suspend ApiService.() -> Response<T>): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                val response = client.api.block()
                val body = response.body()
                // A 2xx reply with no body is not a success here. errorOf then gives a generic
                // error carrying the 2xx code.
                if (response.isSuccessful && body != null) ApiResult.Success(body) else errorOf(response)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine stops instead of reporting a
                // network error.
                throw e
            } catch (e: Exception) {
                // Code 0 marks a failure with no HTTP response at all, such as a timeout, an
                // unreachable host or a parse failure. It is flagged as a network error.
                ApiResult.Error(UiText.Res(R.string.error_network), 0, true)
            }
        }

    private suspend fun callUnit(block: suspend ApiService.() -> Response<ResponseBody>): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = client.api.block()
                // Unlike call, the body is neither read nor required, so any 2xx counts as
                // success.
                if (response.isSuccessful) ApiResult.Success(Unit) else errorOf(response)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ApiResult.Error(UiText.Res(R.string.error_network), 0, true)
            }
        }

    /**
     * Разбор ошибки из ответа: сообщение из тела → иначе локализованный текст по коду.
     * 502/503/504 считаются сетевой ошибкой.
     */
    internal fun errorOf(response: Response<*>): ApiResult.Error {
        val code = response.code()
        val error = try {
            val s = response.errorBody()?.string()
            // The error body can be read only once. Unparsable or blank JSON gives null, and the
            // message then falls back to the status code.
            if (!s.isNullOrBlank()) client.gson.fromJson(s, ErrorBody::class.java)?.error else null
        } catch (e: Exception) {
            null
        }
        val network = code == 502 || code == 503 || code == 504
        // A server message wins even for 502/503/504, but the network flag stays true, so offline
        // fallbacks still apply.
        if (!error.isNullOrBlank()) {
            return ApiResult.Error(UiText.Plain(error), code, network)
        }
        if (network) {
            return ApiResult.Error(UiText.Res(R.string.error_network), code, true)
        }
        val res = when (code) {
            401 -> R.string.error_session_expired
            403 -> R.string.error_forbidden
            404 -> R.string.error_not_found
            else -> R.string.error_generic
        }
        return ApiResult.Error(UiText.Res(res), code)
    }

    // ---- сервер ----
    suspend fun appVersion(): ApiResult<AppVersion> = call { appVersion() }

    fun setServer(url: String) {
        session.serverUrl = url
    }

    // ---- вход ----
    suspend fun login(userName: String?, password: String?): ApiResult<TokenResponse> {
        // Перед входом сбрасываем старые токены.
        session.clearTokens()
        // Because tokens are cleared first, a failed login leaves the session with no tokens.
        val res = call { login(userName, password) }
        if (res is ApiResult.Success) {
            val token = res.data.accessToken
            // Пустой токен не сохраняем — возвращаем ошибку.
            if (token.isNullOrBlank()) {
                // The login request succeeded, but the caller gets an error and no tokens are
                // saved.
                return ApiResult.Error(UiText.Res(R.string.error_generic))
            }
            session.saveTokens(token, res.data.refreshToken)
        }
        return res
    }

    /**
     * Смена пароля. При успехе сервер возвращает новые токены — сохраняем их, если они не пустые.
     */
    suspend fun changePassword(current: String?, newPassword: String?): ApiResult<Unit> {
        val res = call { changePassword(current, newPassword) }
        if (res is ApiResult.Success) {
            // A blank access token in the reply keeps the current tokens.
            res.data.accessToken?.takeIf { it.isNotBlank() }?.let { session.saveTokens(it, res.data.refreshToken) }
            // Снимаем флаг обязательной смены пароля в локальном профиле.
            _me.value = _me.value?.copy(mustChangePassword = false)
            return ApiResult.Success(Unit)
        }
        @Suppress("UNCHECKED_CAST") // здесь остаётся только ApiResult.Error
        return res as ApiResult<Unit>
    }

    fun logout() {
        // Токен берём до очистки сессии: с ним отвязывается push-токен устройства.
        val token = session.accessToken
        PushManager.onLogout(token)
        session.clearTokens()
        _me.value = null
        // Visit reference data is cleared on logout, while the ESM cache is left as it is.
        cachedVisitMeta = null // справочники визитов сбрасываются вместе с сессией
        store?.clear() // локальный кэш
        publishSync(false) // обновить состояние синхронизации
    }

    /** Регистрация push-токена устройства. */
    suspend fun registerPush(token: String?): ApiResult<Unit> = callUnit { registerPush(token) }

    /** Отвязка push-токена. */
    suspend fun unregisterPush(accessToken: String?, token: String?): ApiResult<Unit> =
        callUnit { unregisterPush(accessToken, token) }

    // ---- профиль ----
    suspend fun loadMe(): ApiResult<Me> {
        val res = call { me() }
        // Only a successful load updates the profile. On error the previous value is kept.
        if (res is ApiResult.Success) _me.value = res.data
        return res
    }

    // ---- главная ----
    suspend fun home(): ApiResult<HomeData> = call { home() }

    // ---- посещаемость ----
    suspend fun attendance(year: Int, month: Int): ApiResult<List<AttendanceDay>> =
        call { attendance(year, month) }

    // ---- отметка времени ----
    /**
     * offline-first: в офлайн-режиме отдаёт статус из кэша (без кэша — запрос к серверу).
     * Иначе берёт свежий статус и кэширует его; при сетевой ошибке — кэш, если он за сегодня.
     * Прочие ошибки возвращаются как есть.
     */
    suspend fun punchStatus(): ApiResult<PunchStatus> {
        val s = store
        if (s != null && offlineFirst()) {
            // In offline-first mode the cached status is returned without checking its date, so it
            // may be from an earlier day.
            s.punchStatus?.let { return ApiResult.Success(it) }
            return call { punchStatus() }
        }
        val r = call { punchStatus() }
        // Without a store, nothing is cached and errors are returned unchanged.
        if (s == null) return r
        return when (r) {
            is ApiResult.Success -> { s.punchStatus = r.data; r }
            is ApiResult.Error -> if (r.network) s.punchStatus?.takeIf { it.isToday() }?.let { ApiResult.Success(it) } ?: r else r
        }
    }

}
