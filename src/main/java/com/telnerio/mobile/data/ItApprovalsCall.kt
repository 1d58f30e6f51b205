/*
 * Wraps the approvals query, which takes no arguments, as a callable that is given the ApiService.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.ItTicketItem
import retrofit2.Response

internal class ItApprovalsCall {
    suspend operator fun invoke(service: ApiService): Response<List<ItTicketItem>> = service.itApprovals()
}
