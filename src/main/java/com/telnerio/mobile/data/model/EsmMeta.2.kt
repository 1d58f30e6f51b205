package com.telnerio.mobile.data.model

/**
 * Flags default to false, and lists and currency default to null, so callers must null-check the
 * lists.
 */
data class EsmMeta(
    val enabled: Boolean = false,
    val isEngineer: Boolean = false,
    val canCreate: Boolean = false,
    val results: List<EsmOption>? = null,
    val equipmentStatuses: List<EsmOption>? = null,
    val priorities: List<EsmOption>? = null,
    val parts: List<EsmLookup>? = null,
    val currency: String? = null,
)
