package com.telnerio.mobile.data

import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class Repository(
    private val store: OfflineStore? = null,
) {
    private val _visitsVersion = MutableStateFlow(0)
    private val _sync = MutableStateFlow(SyncState())
    /**
     * Serialises replays so two callers never execute the same head op twice.
     */
    private val syncMutex = Mutex()

    suspend fun rateTicket(id: String, rating: Int, comment: String = ""): ApiResult<Unit> =
        callUnit { rateTicketResult(id, RatingBody(rating, comment.ifBlank { null })) }.also {
            if (it is ApiResult.Success) ticketsChanged()
        }

    suspend fun reopenTicket(id: String, reason: String): ApiResult<Unit> =
        callUnit { reopenTicketResult(id, ReopenBody(reason.trim())) }.also {
            if (it is ApiResult.Success) ticketsChanged()
        }

    suspend fun withdrawTicket(id: String): ApiResult<Unit> =
        callUnit { withdrawTicketResult(id) }.also { if (it is ApiResult.Success) ticketsChanged() }

    private fun visitsChanged() { _visitsVersion.value++ }

    /** Publishes the current queue/failed counts; [syncing] defaults to the last published value. */
    private fun publishSync(syncing: Boolean = _sync.value.syncing) {
        val s = store ?: return
        _sync.value = SyncState(
            pending = s.queue.size,
            failed = s.failed.size,
            syncing = syncing,
            lastSync = s.lastSync,
        )
    }

    /** Ops waiting to sync (oldest first). */
    fun getPendingOps(): List<PendingOp> = store?.queue ?: emptyList()
    /** Ops the server rejected on replay — kept for review instead of being lost. */
    fun getFailedOps(): List<PendingOp> = store?.failed ?: emptyList()
    fun discardFailed(id: String) {
        val s = store ?: return
        s.removeFailed(id); publishSync()
    }
    private fun nowIso(): String = LocalDateTime.now().withNano(0).toString()

    /** Resolve a localised string. Empty when no store is wired up. */
    internal fun str(id: Int, vararg args: Any): String =
        store?.appContext?.getString(id, *args).orEmpty()

    /** Drain the queue on demand. True when fully drained. */
    suspend fun syncNow(): Boolean {
        val s = store ?: return true
        if (s.queue.isEmpty()) { publishSync(false); return true }
        flush()
        if (s.queue.isEmpty()) visitsChanged()
        return s.queue.isEmpty()
    }

    private suspend fun offlineFirst(): Boolean {
        val s = store ?: return false
        if (s.queue.isNotEmpty()) flush() // drain the backlog first, in order
        // True means ops are still queued after the attempt.
        return s.queue.isNotEmpty()
    }

    /**
     * Replay the FIFO queue. Stops on a CONNECTIVITY error (401, 429, 5xx,
     * network) so ordering survives. A real 4xx marks that op failed and
     * continues. [watch] is the op whose own outcome the caller is waiting on.
     */
    private suspend fun flush(watch: String? = null): OpOutcome? = syncMutex.withLock {
        val s = store ?: return@withLock null
        publishSync(true)
        var outcome: OpOutcome? = null
        try {
            while (true) {
                // Every branch below either dequeues the head or breaks, so the loop always ends.
                val op = s.queue.firstOrNull() ?: break
                val res = execute(op, s.idMap)
                when (res) {
                    is ApiResult.Success -> {
                        val newId = createdId(op.kind, res.data)
                        // Records the server id for a locally created item; later ops are executed
                        // with this id map.
                        if (op.localId != null && newId != null) s.mapId(op.localId, newId)
                        s.dequeue(op.id)
                        if (op.id == watch) outcome = OpOutcome.Done(res.data)
                    }
                    is ApiResult.Error -> {
                        // 401, 429, 5xx and network failures leave the op at the head and end the
                        // replay, so no later op runs ahead of it.
                        val connectivity = res.network || res.code == 401 || res.code == 429 || res.code >= 500
                        if (connectivity) break // keep the op; stop, retry later
                        // Real rejection — park it (with the server's reason) instead of dropping it
                        // or blocking the queue.
                        s.dequeue(op.id)
                        // The server's message is resolved to text before parking, so it can be
                        // shown later.
                        s.addFailed(op.copy(message = res.message.resolve(s.appContext)))
                        if (op.id == watch) outcome = OpOutcome.Failed(res.message)
                    }
                }
            }
            // The timestamp moves only on a full drain; a stopped replay keeps the previous one.
            if (s.queue.isEmpty()) s.lastSync = nowIso()
        } finally {
            // Clears the syncing flag even when execute throws or the coroutine is cancelled.
            publishSync(false)
        }
        // The watched op is still queued: the flush stopped at a CONNECTIVITY error
        // before reaching it (queued offline).
        if (outcome == null && watch != null && s.queue.any { it.id == watch }) outcome = OpOutcome.Pending
        return outcome
    }
}
