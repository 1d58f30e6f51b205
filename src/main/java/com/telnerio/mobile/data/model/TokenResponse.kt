package com.telnerio.mobile.data.model

/** Tokens from login, refresh or change-password. */
data class TokenResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null,
)
