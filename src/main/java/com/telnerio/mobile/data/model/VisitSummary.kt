/*
 * Year-and-month counts beside internal and external targets, with days and km; all fields default
 * to zero.
 */
package com.telnerio.mobile.data.model

data class VisitSummary(
    val year: Int = 0,
    val month: Int = 0,
    val internalTarget: Int = 0,
    val externalTarget: Int = 0,
    val internal: Int = 0,
    val external: Int = 0,
    val unclassified: Int = 0,
    val days: Int = 0,
    val km: Double = 0.0
)
