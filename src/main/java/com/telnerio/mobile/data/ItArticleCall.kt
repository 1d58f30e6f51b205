/*
 * Fetches one ItArticle by id when invoked with the ApiService.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItArticle
import retrofit2.Response

internal class ItArticleCall(
    private val id: String
) {
    suspend operator fun invoke(service: ApiService): Response<ItArticle> = service.itArticle(id)
}
