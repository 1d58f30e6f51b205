/*
 * Holds a field's label, kind, options and required flag, and defaults to an optional field with
 * no options.
 */
package com.telnerio.mobile.data.model

data class ItField(
    val id: String? = null,
    val label: String? = null,
    val kind: String? = null,
    val options: List<String> = emptyList(),
    val help: String? = null,
    val required: Boolean = false
)
