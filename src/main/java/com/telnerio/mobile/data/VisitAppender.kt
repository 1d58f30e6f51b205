package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Visit

/** For a plan-visit: append [visit] to the given list of visits. */
internal class VisitAppender(private val visit: Visit) : (List<Visit>) -> List<Visit> {
    /**
     * Returns a new list with visit last; the input is left unchanged and duplicates are kept.
     */
    override fun invoke(it: List<Visit>): List<Visit> = it + visit
}
