package com.telnerio.mobile.data

import com.google.gson.JsonElement
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.TicketReplyBody
import kotlinx.coroutines.flow.StateFlow

class Repository {

    val me: StateFlow<Me?>
    val leavesVersion: StateFlow<Int>
    val requestsVersion: StateFlow<Int>
    val ticketsVersion: StateFlow<Int>
    val visitsVersion: StateFlow<Int>
    val syncState: StateFlow<SyncState>
    val esmVersion: StateFlow<Int>
    val itVersion: StateFlow<Int>

    // ---- Helpdesk ticket actions ----------------------------
    // Each action runs its call through callUnit, wrapped in itChanged.

    suspend fun itReply(id: String, body: TicketReplyBody) = itChanged { callUnit { it.itTicketReply(id, body) } }
    suspend fun itRate(id: String, rating: Int, comment: String?) = itChanged { callUnit { it.itTicketRate(id, ItTicketRateBody(rating, comment)) } }
    suspend fun itReopen(id: String, reason: String?) = itChanged { callUnit { it.itTicketReopen(id, ItTicketReopenBody(reason)) } }
    suspend fun itCancel(id: String, reason: String?) = itChanged { callUnit { it.itTicketCancel(id, ItTicketCancelBody(reason)) } }
    /**
     * Close sends only the id, with no request body.
     */
    suspend fun itClose(id: String) = itChanged { callUnit { it.itTicketClose(id) } }
    suspend fun itApprove(id: String, note: String?) = itChanged { callUnit { it.itTicketApprove(id, ItActionBody(note)) } }
    /**
     * Reject takes a non-null note while approve accepts null, so callers must collect a note
     * before rejecting.
     */
    suspend fun itReject(id: String, note: String) = itChanged { callUnit { it.itTicketReject(id, ItActionBody(note)) } }

    /**
     * Done carries a JSON result that may be null, Failed carries a message for the UI, and
     * Pending carries neither.
     */
    private sealed interface OpOutcome {
        data class Done(val json: JsonElement?) : OpOutcome
        data class Failed(val message: UiText) : OpOutcome
        object Pending : OpOutcome
    }

    /**
     * The defaults describe an idle state: nothing pending or failed, not syncing, and lastSync
     * null.
     */
    data class SyncState(val pending: Int = 0, val failed: Int = 0, val syncing: Boolean = false, val lastSync: String? = null)
}
