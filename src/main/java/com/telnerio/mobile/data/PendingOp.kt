/*
 * One operation stored as JSON in OfflineStore's pending queue or failed list.
 */
package com.telnerio.mobile.data

import com.google.gson.JsonElement

/**
 * dequeue and removeFailed drop every entry whose id matches, duplicates included.
 */
data class PendingOp(
    val id: String,
    val kind: String,
    val at: String,
    val targetId: String? = null,
    val localId: String? = null,
    val body: JsonElement? = null,
    val label: String? = null,
    val error: String? = null,
)
