/*
 * Pairs a non-null status with a nullable reason that must still be passed.
 */
package com.telnerio.mobile.data.model

data class EsmStatusBody(
    val status: String,
    val reason: String?,
)
