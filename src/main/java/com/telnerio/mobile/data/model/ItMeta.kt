/*
 * Groups two flags, the categories, impact and urgency options, assets and an approvals count; by
 * default the flags are false, the lists empty and the count zero.
 */
package com.telnerio.mobile.data.model

data class ItMeta(
    val canRequest: Boolean = false,
    val isAgent: Boolean = false,
    val categories: List<ItCategory> = emptyList(),
    val impact: List<ItOpt> = emptyList(),
    val urgency: List<ItOpt> = emptyList(),
    val assets: List<ItAsset> = emptyList(),
    val approvals: Int = 0
)
