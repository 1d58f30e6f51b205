package com.telnerio.mobile.data.model

/** Attachment body to upload (name, type and data). */
data class EsmFileBody(
    val name: String?,
    val contentType: String?,
    val data: String?,
)
