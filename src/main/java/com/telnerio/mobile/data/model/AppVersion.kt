package com.telnerio.mobile.data.model

/** The app version the server offers; versionCode above the installed one prompts an update. */
data class AppVersion(
    val versionCode: Int = 0,
    val minVersionCode: Int = 0,
    val versionName: String? = null,
    val downloadUrl: String? = null,
    val notes: String? = null,
)
