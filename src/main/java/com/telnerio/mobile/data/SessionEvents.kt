package com.telnerio.mobile.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Session signals for the UI: a forced logout when the server refuses the token refresh. */
object SessionEvents {
    private val _logout = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val logout: SharedFlow<Unit> = _logout.asSharedFlow()

    /** Called from OkHttp threads, so it never suspends. */
    fun emitLogout() {
        _logout.tryEmit(Unit)
    }
}
