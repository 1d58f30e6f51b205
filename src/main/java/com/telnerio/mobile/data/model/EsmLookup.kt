/*
 * Pairs an id with a name; both default to null when omitted.
 */
package com.telnerio.mobile.data.model

data class EsmLookup(val id: String? = null, val name: String? = null)
