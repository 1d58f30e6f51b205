/*
 * Holds a nullable code and text plus a flag defaulting to false.
 */
package com.telnerio.mobile.data.model

data class VisitOutcomeItem(
    val code: String? = null,
    val text: String? = null,
    val asksValue: Boolean = false
)
