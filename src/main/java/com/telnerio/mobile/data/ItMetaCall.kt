/*
 * Stateless call that asks the given ApiService for the IT metadata.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItMeta
import retrofit2.Response

class ItMetaCall {
  suspend operator fun invoke(service: ApiService): Response<ItMeta> = service.itMeta()
}
