/*
 * Returns null for every visit passed in, whatever its fields.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.Visit

internal object DeleteVisitChange : (Visit) -> Visit? {
    override fun invoke(it: Visit): Visit? = null
}
