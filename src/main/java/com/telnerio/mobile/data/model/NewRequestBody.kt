package com.telnerio.mobile.data.model

/** Body of a new generic request; type is RequestKind.apiName. */
data class NewRequestBody(
    val type: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val amount: Double? = null,
    val reason: String? = null,
)
