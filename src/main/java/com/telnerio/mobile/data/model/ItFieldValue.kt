/*
 * Pairs a nullable label with a nullable value, and both are null by default.
 */
package com.telnerio.mobile.data.model

data class ItFieldValue(
    val label: String? = null,
    val value: String? = null
)
