/*
 * Loads ESM metadata through esmMeta and defines EsmMeta, the typed body of that response.
 */
package com.telnerio.mobile.data.model

import com.telnerio.mobile.data.ApiService
import com.telnerio.mobile.data.model.EsmMeta
import retrofit2.Response

suspend fun ApiService.esmMetaRequest(): Response<EsmMeta> = esmMeta()

/**
 * The flags read false when not set. The option and lookup lists, and currency, read null, so
 * callers must handle them being missing.
 */
data class EsmMeta(
    val enabled: Boolean = false,
    val isEngineer: Boolean = false,
    val canCreate: Boolean = false,
    val results: List<EsmOption>? = null,
    val equipmentStatuses: List<EsmOption>? = null,
    val priorities: List<EsmOption>? = null,
    val parts: List<EsmLookup>? = null,
    val currency: String? = null,
)
