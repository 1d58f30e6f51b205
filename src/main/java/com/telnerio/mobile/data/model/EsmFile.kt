package com.telnerio.mobile.data.model

/** ESM 文件记录。 */
data class EsmFile(
    val id: String? = null,
    val name: String? = null,
    val contentType: String? = null,
    val size: Long = 0,
)
