/*
 * Describes a category with its text, approval values and list of fields; every property has a
 * default, so ItCategory() needs no arguments.
 */
package com.telnerio.mobile.data.model

data class ItCategory(
    val id: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val type: String? = null,
    val description: String? = null,
    val asksForAsset: Boolean = false,
    val approval: String? = null,
    val approvalText: String? = null,
    val fields: List<ItField> = emptyList()
)
