/*
 * Pairs a code with its text; both default to null when omitted.
 */
package com.telnerio.mobile.data.model

data class EsmOption(val code: String? = null, val text: String? = null)
