package com.telnerio.mobile.data.model

/**
 * 工单动态事件。
 */
data class EsmEvent(
    val at: String? = null,
    val kind: String? = null,
    val text: String? = null,
    val byName: String? = null,
)
