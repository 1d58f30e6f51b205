package com.telnerio.mobile.data.model

/** Reply to a punch; type is CheckIn or CheckOut. */
data class PunchResponse(
    val success: Boolean = false,
    val type: String? = null,
    val time: String? = null,
    val message: String? = null,
    val deviceToken: String? = null,
)
