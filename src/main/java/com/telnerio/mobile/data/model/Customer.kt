package com.telnerio.mobile.data.model

/** Customer */
data class Customer(
    val id: String? = null,
    val name: String? = null,
    val code: String? = null,
    val typeName: String? = null,
    val area: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val contactPerson: String? = null,
    val contactTitle: String? = null,
    val hasLocation: Boolean = false,
    val status: String? = null,
    val statusText: String? = null,
    val lastVisit: String? = null,
    val mine: Boolean = false,
    val pending: Boolean = false,
)
