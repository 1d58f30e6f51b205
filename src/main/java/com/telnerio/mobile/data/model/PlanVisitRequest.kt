package com.telnerio.mobile.data.model

/** Body of a visit plan or plan edit. */
data class PlanVisitRequest(
    val customerId: String = "",
    val date: String = "",
    val purposeId: String? = null,
    val note: String? = null,
)
