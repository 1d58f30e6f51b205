/*
 * Holds one part's details; every field has a default, so callers may supply any subset.
 */
package com.telnerio.mobile.data.model

data class EsmPart(
    val id: String? = null,
    val name: String? = null,
    val partNo: String? = null,
    val quantity: Double = 0.0,
    val serialOrLot: String? = null,
    val covered: Boolean = false,
    val byName: String? = null,
)
