/*
 * Returns a new list with the held visit appended; the input list is left unchanged.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Visit

internal class AppendVisit(private val visit: Visit) : (List<Visit>) -> List<Visit> {
    override fun invoke(it: List<Visit>) = it + visit
}
