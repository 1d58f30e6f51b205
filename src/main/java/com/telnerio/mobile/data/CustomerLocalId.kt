/*
 * Supplies an IdResponse wrapping the fixed local id each time it is invoked.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.IdResponse

internal class CustomerLocalId(
    private val localId: String,
) : () -> IdResponse {
    override fun invoke(): IdResponse = IdResponse(localId)
}
