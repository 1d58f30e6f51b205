package com.telnerio.mobile.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.data.model.VisitSummary
import java.io.File
import java.lang.reflect.Type

/**
 * Offline persistence built on the app's private filesDir using plain JSON
 * files (one per collection): cached visits, customers, meta, summary and
 * punch status, the pending queue, the failed list, the local->real id map
 * and the last sync marker.
 *
 * Access is serialized behind one lock and each file is written to a tmp
 * file first and then renamed over the target.
 */
class OfflineStore(context: Context, private val gson: Gson) {

    /**
     * The application context is kept so that no Activity is retained.
     */
    val appContext: Context = context.applicationContext
    private val dir: File = File(appContext.filesDir, "offline").apply { mkdirs() }
    /**
     * The lock is reentrant, so the helpers below hold it across a getter and setter and no
     * concurrent enqueue or mapId is lost.
     */
    private val lock = Any()

    // ------------------------------------------------------------------
    // Raw JSON file plumbing
    // ------------------------------------------------------------------

    /** Returns null when the file is missing or cannot be parsed. */
    private fun <T> read(name: String, type: Type): T? = synchronized(lock) {
        val f = File(dir, name)
        if (!f.exists()) return null
        // A corrupt file reads like a missing one, so the list getters return empty and the next
        // write replaces it.
        runCatching { gson.fromJson<T>(f.readText(Charsets.UTF_8), type) }
            .getOrNull()
    }

    /** Writing null deletes the file. */
    private fun write(name: String, value: Any?) {
        synchronized(lock) {
            val f = File(dir, name)
            if (value == null) {
                f.delete()
                return
            }
            val tmp = File(dir, "$name.tmp")
            tmp.writeText(gson.toJson(value), Charsets.UTF_8)
            // renameTo fails on some platforms when the target exists. Then the old file is
            // deleted first, so a crash in between leaves no file and the getter returns null or
            // empty.
            if (!tmp.renameTo(f)) {
                f.delete()
                tmp.renameTo(f)
            }
        }
    }

    // ------------------------------------------------------------------
    // Visits / customers / meta / summary / punch
    // ------------------------------------------------------------------

    var visits: List<Visit>
        get() = read<List<Visit>>(VISITS, object : TypeToken<List<Visit>>() {}.type).orEmpty()
        set(v) = write(VISITS, v)

    var customers: List<Customer>
        get() = read<List<Customer>>(CUSTOMERS, object : TypeToken<List<Customer>>() {}.type).orEmpty()
        set(v) = write(CUSTOMERS, v)

    var meta: VisitMeta?
        get() = read<VisitMeta>(META, VisitMeta::class.java)
        set(v) = write(META, v)

    var summary: VisitSummary?
        get() = read<VisitSummary>(SUMMARY, VisitSummary::class.java)
        set(v) = write(SUMMARY, v)

    var punchStatus: PunchStatus?
        get() = read<PunchStatus>(PUNCH, PunchStatus::class.java)
        set(v) = write(PUNCH, v)

    // ------------------------------------------------------------------
    // Pending queue / failed list / id map / sync metadata
    // ------------------------------------------------------------------

    var queue: List<PendingOp>
        get() = read<List<PendingOp>>(QUEUE, object : TypeToken<List<PendingOp>>() {}.type).orEmpty()
        set(v) = write(QUEUE, v)

    var failed: List<PendingOp>
        get() = read<List<PendingOp>>(FAILED, object : TypeToken<List<PendingOp>>() {}.type).orEmpty()
        set(v) = write(FAILED, v)

    var idMap: Map<String, String>
        get() = read<Map<String, String>>(IDMAP, object : TypeToken<Map<String, String>>() {}.type).orEmpty()
        set(v) = write(IDMAP, v)

    var lastSync: String?
        get() = read<String>(LAST_SYNC, String::class.java)
        set(v) = write(LAST_SYNC, v)

    // ------------------------------------------------------------------
    // Read-modify-write helpers over the persisted lists
    // ------------------------------------------------------------------

    fun enqueue(op: PendingOp) = synchronized(lock) { queue = queue + op }

    /**
     * Removes every op with this id. An unknown id leaves the list unchanged but still rewrites
     * the file.
     */
    fun dequeue(id: String) = synchronized(lock) { queue = queue.filterNot { it.id == id } }

    fun addFailed(op: PendingOp) = synchronized(lock) { failed = failed + op }

    fun removeFailed(id: String) =
        synchronized(lock) { failed = failed.filterNot { it.id == id } }

    /**
     * A localId that is already mapped is overwritten with the new realId.
     */
    fun mapId(localId: String, realId: String) =
        synchronized(lock) { idMap = idMap + (localId to realId) }

    /** Replace the cached visit list with the result of [change] in one step. */
    fun editVisits(change: (List<Visit>) -> List<Visit>) = synchronized(lock) {
        // change runs while the lock is held, so it blocks every other store access until it
        // returns.
        visits = change(visits)
    }

    fun editCustomers(change: (List<Customer>) -> List<Customer>) = synchronized(lock) {
        customers = change(customers)
    }

    fun clear() = synchronized(lock) {
        // Also removes leftover .tmp files. listFiles returns null if the directory is gone, and
        // then nothing happens.
        dir.listFiles()?.forEach { it.delete() }
    }

    private companion object {
        const val VISITS = "visits.json"
        const val CUSTOMERS = "customers.json"
        const val META = "meta.json"
        const val SUMMARY = "summary.json"
        const val PUNCH = "punch.json"
        const val QUEUE = "queue.json"
        const val FAILED = "failed.json"
        const val IDMAP = "idmap.json"
        const val LAST_SYNC = "last_sync.json"
    }
}
