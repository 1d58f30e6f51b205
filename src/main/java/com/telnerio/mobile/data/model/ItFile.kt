/*
 * Holds a file's name, content type, URL and size, with the size defaulting to zero.
 */
package com.telnerio.mobile.data.model

data class ItFile(
    val id: String? = null,
    val name: String? = null,
    val contentType: String? = null,
    val size: Long = 0,
    val url: String? = null
)
