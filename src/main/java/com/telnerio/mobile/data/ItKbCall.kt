/*
 * Fetches knowledge-base articles through ApiService, passing null for a blank search text or
 * category id, so "  " is sent as null.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItArticleItem
import retrofit2.Response

class ItKbCall(private val q: String?, private val categoryId: String?) {
  suspend operator fun invoke(service: ApiService): Response<List<ItArticleItem>> = service.itKb(q?.takeIf { it.isNotBlank() }, categoryId?.takeIf { it.isNotBlank() })
}
