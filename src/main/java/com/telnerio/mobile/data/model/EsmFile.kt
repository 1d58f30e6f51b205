package com.telnerio.mobile.data.model

/** ESM file record. */
data class EsmFile(
    val id: String? = null,
    val name: String? = null,
    val contentType: String? = null,
    val size: Long = 0,
)
