package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.model.EsmMeta
import retrofit2.Response

/**
 * Takes no arguments; the parsed EsmMeta comes back in a Response wrapper.
 */
suspend fun ApiService.esmMetaRequest(): Response<EsmMeta> = esmMeta()
