/*
 * Pairs an optional id with an optional name, both defaulting to null.
 */
package com.telnerio.mobile.data.model

data class VisitLookup(val id: String? = null, val name: String? = null)
