/*
 * Holds four nullable strings, including a full body, each defaulting to null.
 */
package com.telnerio.mobile.data.model

data class ItArticle(
    val id: String? = null,
    val title: String? = null,
    val body: String? = null,
    val category: String? = null
)
