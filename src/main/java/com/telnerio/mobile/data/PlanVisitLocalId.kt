package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.IdResponse

/** For a plan-visit: synthesize an [IdResponse] carrying the local id in place of the
 *  server's. */
internal class PlanVisitLocalId(private val localId: String) : () -> IdResponse {
    /**
     * Each call builds a new IdResponse around the same localId.
     */
    override fun invoke(): IdResponse = IdResponse(localId)
}
