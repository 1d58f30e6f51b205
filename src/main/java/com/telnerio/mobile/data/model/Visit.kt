/*
 * Holds one visit record as plain values. Every text field is a nullable String, including the
 * date and time fields, which are kept unparsed. Every flag is a Boolean that defaults to false.
 */
package com.telnerio.mobile.data.model

/**
 * Every property has a default, so Visit() builds with no arguments. A missing text field stays
 * null and a missing flag stays false, and copy() changes single fields while keeping the rest.
 */
data class Visit(
    val id: String? = null,
    val customerId: String? = null,
    val customerName: String? = null,
    val customerType: String? = null,
    val area: String? = null,
    val plannedDate: String? = null,
    val purposeId: String? = null,
    val purpose: String? = null,
    val planNote: String? = null,
    val unplanned: Boolean = false,
    val status: String? = null,
    val statusText: String? = null,
    val checkInAt: String? = null,
    val checkOutAt: String? = null,
    val locationText: String? = null,
    val far: Boolean = false,
    val outcome: String? = null,
    val outcomeText: String? = null,
    val plannedBy: String? = null,
    val canStart: Boolean = false,
    val canCheckOut: Boolean = false,
    val canEdit: Boolean = false,
    val offline: Boolean = false,
    val needsReview: Boolean = false,
    val followUp: Boolean = false,
    val notes: String? = null,
    val contactMet: String? = null,
    val followUpDate: String? = null,
    val pending: Boolean = false,
)
