/*
 * Matches ItArticle's fields except that snippet replaces body, and all default to null.
 */
package com.telnerio.mobile.data.model

data class ItArticleItem(
    val id: String? = null,
    val title: String? = null,
    val snippet: String? = null,
    val category: String? = null
)
