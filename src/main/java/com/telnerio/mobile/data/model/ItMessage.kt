/*
 * Holds a message's kind, body, author and at text, with a fromIt flag that defaults to false.
 */
package com.telnerio.mobile.data.model

data class ItMessage(
    val id: String? = null,
    val kind: String? = null,
    val body: String? = null,
    val author: String? = null,
    val fromIt: Boolean = false,
    val at: String? = null
)
