/*
 * Holds one service task as an immutable record, and every field has a default, so any subset of
 * fields may be supplied.
 */
package com.telnerio.mobile.data.model

/**
 * Type, priority and status each pair a raw value with a text field, and times stay unparsed
 * strings.
 */
data class EsmTask(
    val id: String? = null,
    val number: String? = null,
    val title: String? = null,
    val type: String? = null,
    val typeText: String? = null,
    val priority: String? = null,
    val priorityText: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val assetNo: String? = null,
    val modelName: String? = null,
    val customerName: String? = null,
    val siteName: String? = null,
    val openedAt: String? = null,
    val resolutionDueAt: String? = null,
    val slaState: String? = null,
    val coverageText: String? = null,
    val isRepeat: Boolean = false,
    val equipmentDown: Boolean = false
)
