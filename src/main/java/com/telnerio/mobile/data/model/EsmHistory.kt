/*
 * One ticket history entry held entirely as text, dates included; every field defaults to null.
 */
package com.telnerio.mobile.data.model

data class EsmHistory(
    val ticketId: String? = null,
    val number: String? = null,
    val typeText: String? = null,
    val statusText: String? = null,
    val title: String? = null,
    val openedAt: String? = null,
    val resultText: String? = null,
)
