/*
 * Pairs a planned time string with notes; both default to null.
 */
package com.telnerio.mobile.data.model

data class EsmPlanBody(
    val plannedAt: String? = null,
    val notes: String? = null,
)
