package com.telnerio.mobile.data.model

/** Body of a new customer. */
data class NewCustomerRequest(
    val name: String = "",
    val phone: String? = null,
    val address: String? = null,
    val customerTypeId: String? = null,
    val area: String? = null,
    val contactPerson: String? = null,
    val contactTitle: String? = null,
)
