package com.telnerio.mobile.data.model

/** Body of auth/refresh. */
data class RefreshRequest(
    val refreshToken: String = "",
)
