/*
 * Wraps a single id string, which defaults to null when omitted.
 */
package com.telnerio.mobile.data.model

data class EsmIdResponse(val id: String? = null)
