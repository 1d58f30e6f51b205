/*
 * Bundles optional lookup and outcome lists with a 150-meter default radius.
 */
package com.telnerio.mobile.data.model

data class VisitMeta(
    val customerTypes: List<VisitLookup>? = null,
    val purposes: List<VisitLookup>? = null,
    val outcomes: List<VisitOutcomeItem>? = null,
    val radiusMeters: Int = 150
)
