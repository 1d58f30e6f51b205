package com.telnerio.mobile.data.model

/** Body carrying an optional note for a ticket action. */
data class ItNoteBody(val note: String? = null)
