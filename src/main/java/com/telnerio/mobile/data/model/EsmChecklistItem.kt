package com.telnerio.mobile.data.model

/** 체크리스트 항목 1건 */
data class EsmChecklistItem(
    val item: String? = null,
    val result: String? = null,
    val note: String? = null,
)
