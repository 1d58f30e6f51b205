/*
 * Holds three nullable strings plus a mine flag that defaults to false.
 */
package com.telnerio.mobile.data.model

data class ItAsset(
    val id: String? = null,
    val tag: String? = null,
    val name: String? = null,
    val mine: Boolean = false
)
