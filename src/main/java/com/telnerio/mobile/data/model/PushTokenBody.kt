package com.telnerio.mobile.data.model

/** Body of push/register and push/unregister. */
data class PushTokenBody(
    val token: String = "",
    val platform: String = "android",
    val appVersion: String = "2.4",
)
