/*
 * Maps a visit list to a new list, rewriting or removing entries by id.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Visit

/** Applies [change] to the visit with [id], dropping nulls. */
internal class UpdateVisitList(
    private val id: String,
    private val change: (Visit) -> Visit?,
) : (List<Visit>) -> List<Visit> {
    /**
     * Every visit with a matching id is changed, not only the first; a null result drops it.
     */
    override fun invoke(list: List<Visit>): List<Visit> =
        list.mapNotNull { if (it.id == id) change(it) else it }
}
