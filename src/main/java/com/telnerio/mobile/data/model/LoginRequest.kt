package com.telnerio.mobile.data.model

/** Body of auth/login. */
data class LoginRequest(
    val userName: String? = null,
    val password: String? = null,
)
