package com.telnerio.mobile.data

/**
 * Result of a Repository call; errors carry a UI message.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Typed ApiResult<Nothing>, so it fits any ApiResult<T> through out T.
     */
    data class Error(
        val message: UiText,
        val code: Int = 0,
        val network: Boolean = false,
    ) : ApiResult<Nothing>()
}
