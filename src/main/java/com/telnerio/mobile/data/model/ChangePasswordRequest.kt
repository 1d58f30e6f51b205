package com.telnerio.mobile.data.model

/** Body of auth/change-password. */
data class ChangePasswordRequest(
    val currentPassword: String? = null,
    val newPassword: String? = null,
)
