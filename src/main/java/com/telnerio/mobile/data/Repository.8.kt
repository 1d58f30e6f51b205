package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.EsmCommentBody
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.data.model.EsmFilesBody
import com.telnerio.mobile.data.model.EsmPartBody
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmResolveBody
import com.telnerio.mobile.data.model.EsmStatusBody
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.data.model.ItScan
import com.telnerio.mobile.data.model.ItTicketCreated
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.data.model.ItTicketItem
import kotlinx.coroutines.flow.MutableStateFlow

// ESM and IT request methods; changing IT calls bump the IT version counter on success.
class Repository {
    /**
     * The IT version starts at 0 and only ever increases, by one per successful IT create call.
     * Failed calls and read-only lookups never change it.
     */
    private val _itVersion = MutableStateFlow(0)

    // ── ESM ──
    suspend fun esmCancelVisit(visitId: String): ApiResult<Unit> = esmChanged(
        callUnit { it.esmCancelVisit(visitId) }
    )

    suspend fun esmReport(ticketId: String, visitId: String, body: EsmReportBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmReport(ticketId, visitId, body) })

    suspend fun esmFiles(ticketId: String, body: EsmFilesBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmFiles(ticketId, body) })

    suspend fun esmAddPart(ticketId: String, body: EsmPartBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmAddPart(ticketId, body) })

    suspend fun esmDeletePart(id: String): ApiResult<Unit> =
        esmChanged(callUnit { it.esmDeletePart(id) })

    /**
     * A blank or whitespace-only reason is sent as null rather than as empty text, so "" and "  "
     * produce the same body.
     */
    suspend fun esmStatus(ticketId: String, status: String, reason: String): ApiResult<Unit> =
        esmChanged(callUnit { it.esmStatus(ticketId, EsmStatusBody(status, reason.ifBlank { null })) })

    // Comments are not passed through esmChanged.
    suspend fun esmComment(ticketId: String, text: String): ApiResult<Unit> =
        callUnit { it.esmComment(ticketId, EsmCommentBody(text)) }

    suspend fun esmResolve(ticketId: String, body: EsmResolveBody): ApiResult<Unit> =
        esmChanged(callUnit { it.esmResolve(ticketId, body) })

    suspend fun esmClose(ticketId: String): ApiResult<Unit> =
        esmChanged(callUnit { it.esmClose(ticketId) })

    // Lookups return the raw call result without esmChanged.
    suspend fun esmScan(code: String): ApiResult<EsmEquipment> = call { it.esmScan(code) }
    suspend fun esmEquipment(id: String): ApiResult<EsmEquipment> = call { it.esmEquipment(id) }

    // ── IT service ──
    private suspend fun itChanged(block: suspend () -> ApiResult<Unit>): ApiResult<Unit> =
        block().also { r -> if (r is ApiResult.Success) _itVersion.value += 1 }
    /**
     * The IT read calls below pass the call result through untouched and leave the version counter
     * alone.
     */
    suspend fun itMeta(): ApiResult<ItMeta> = call { it.itMeta() }
    suspend fun itKb(q: String?, categoryId: String?): ApiResult<List<ItArticleItem>> =
        call { it.itKb(q, categoryId) }
    suspend fun itArticle(id: String): ApiResult<ItArticle> = call { it.itArticle(id) }
    suspend fun itArticleSolved(id: String): ApiResult<Unit> =
        callUnit { it.itArticleSolved(id) }
    suspend fun itTickets(): ApiResult<List<ItTicketItem>> = call { it.itTickets() }
    suspend fun itApprovals(): ApiResult<List<ItTicketItem>> = call { it.itApprovals() }
    suspend fun itTicket(id: String): ApiResult<ItTicketDetail> = call { it.itTicket(id) }
    suspend fun itScan(code: String): ApiResult<ItScan> = call { it.itScan(code) }
    /**
     * Success bumps the IT version by exactly one. Failures leave it unchanged. It updates the
     * counter inline because it returns the created ticket rather than ApiResult<Unit>, which
     * itChanged cannot take.
     */
    suspend fun itCreateTicket(body: ItNewTicketBody): ApiResult<ItTicketCreated> =
        call { it.itCreateTicket(body) }.also { if (it is ApiResult.Success) _itVersion.value += 1 }
}
