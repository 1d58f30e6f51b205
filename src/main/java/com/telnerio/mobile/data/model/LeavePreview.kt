/*
 * Holds preview figures for a leave span; days defaults to 0.0, requiresSubstitute to false, the
 * rest to null.
 */
package com.telnerio.mobile.data.model

data class LeavePreview(
    val days: Double = 0.0,
    val remaining: Double? = null,
    val warning: String? = null,
    val conflicts: List<String>? = null,
    val requiresSubstitute: Boolean = false,
    val plan: LeavePlanMatch? = null,
)
