/*
 * Holds six boolean flags, and each one defaults to false when it is not supplied.
 */
package com.telnerio.mobile.data.model

data class ItActions(
    val reply: Boolean = false,
    val rate: Boolean = false,
    val reopen: Boolean = false,
    val cancel: Boolean = false,
    val close: Boolean = false,
    val approve: Boolean = false
)
