package com.telnerio.mobile.data.model

/** One checklist item */
data class EsmChecklistItem(
    val item: String? = null,
    val result: String? = null,
    val note: String? = null,
)
