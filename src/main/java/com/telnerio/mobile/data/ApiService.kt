/*
 * Declares the app's HTTP API for Retrofit, with one suspend function per endpoint. It covers
 * sign-in and tokens, tickets, IT tickets and their knowledge base, requests, leave, attendance,
 * payslips, punching, field visits, notifications, push registration, team approvals, app version
 * and the ESM ticket, visit and equipment workflow. Every function returns a Retrofit Response, so
 * callers read the status, body or error themselves. Endpoints with no model return a raw
 * ResponseBody. The relative paths resolve against the base URL given when the Retrofit instance
 * is built.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.data.model.AppVersion
import com.telnerio.mobile.data.model.AttendanceDay
import com.telnerio.mobile.data.model.ChangePasswordRequest
import com.telnerio.mobile.data.model.CheckInResponse
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.CountResponse
import com.telnerio.mobile.data.model.CreateLeaveRequest
import com.telnerio.mobile.data.model.Customer
import com.telnerio.mobile.data.model.DecisionRequest
import com.telnerio.mobile.data.model.EsmCommentBody
import com.telnerio.mobile.data.model.EsmEquipment
import com.telnerio.mobile.data.model.EsmFilesBody
import com.telnerio.mobile.data.model.EsmIdResponse
import com.telnerio.mobile.data.model.EsmLocationBody
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmNewTicketBody
import com.telnerio.mobile.data.model.EsmPartBody
import com.telnerio.mobile.data.model.EsmPlanBody
import com.telnerio.mobile.data.model.EsmReportBody
import com.telnerio.mobile.data.model.EsmResolveBody
import com.telnerio.mobile.data.model.EsmStatusBody
import com.telnerio.mobile.data.model.EsmTask
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.data.model.HomeData
import com.telnerio.mobile.data.model.IdResponse
import com.telnerio.mobile.data.model.ItArticle
import com.telnerio.mobile.data.model.ItArticleItem
import com.telnerio.mobile.data.model.ItMeta
import com.telnerio.mobile.data.model.ItNewTicketBody
import com.telnerio.mobile.data.model.ItNoteBody
import com.telnerio.mobile.data.model.ItScan
import com.telnerio.mobile.data.model.ItTicketCreated
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.data.model.ItTicketItem
import com.telnerio.mobile.data.model.LeaveBalance
import com.telnerio.mobile.data.model.LeavePreview
import com.telnerio.mobile.data.model.LeavePreviewRequest
import com.telnerio.mobile.data.model.LeaveRequestItem
import com.telnerio.mobile.data.model.LeaveType
import com.telnerio.mobile.data.model.LoginRequest
import com.telnerio.mobile.data.model.Me
import com.telnerio.mobile.data.model.NewCustomerRequest
import com.telnerio.mobile.data.model.NewRequestBody
import com.telnerio.mobile.data.model.NewTicketBody
import com.telnerio.mobile.data.model.NotificationItem
import com.telnerio.mobile.data.model.PayslipDetail
import com.telnerio.mobile.data.model.PayslipSummary
import com.telnerio.mobile.data.model.PlanVisitRequest
import com.telnerio.mobile.data.model.PlannedLeave
import com.telnerio.mobile.data.model.PunchRequest
import com.telnerio.mobile.data.model.PunchResponse
import com.telnerio.mobile.data.model.PunchStatus
import com.telnerio.mobile.data.model.PushTokenBody
import com.telnerio.mobile.data.model.ReasonRequest
import com.telnerio.mobile.data.model.RefreshRequest
import com.telnerio.mobile.data.model.RequestItem
import com.telnerio.mobile.data.model.ReviewItem
import com.telnerio.mobile.data.model.Substitute
import com.telnerio.mobile.data.model.Substitution
import com.telnerio.mobile.data.model.TeamMember
import com.telnerio.mobile.data.model.TeamRequest
import com.telnerio.mobile.data.model.TicketCreated
import com.telnerio.mobile.data.model.TicketDetail
import com.telnerio.mobile.data.model.TicketFaq
import com.telnerio.mobile.data.model.TicketItem
import com.telnerio.mobile.data.model.TicketMeta
import com.telnerio.mobile.data.model.TicketRateBody
import com.telnerio.mobile.data.model.TicketReplyBody
import com.telnerio.mobile.data.model.TokenResponse
import com.telnerio.mobile.data.model.TrainingItem
import com.telnerio.mobile.data.model.UnplannedVisitRequest
import com.telnerio.mobile.data.model.Visit
import com.telnerio.mobile.data.model.VisitLocationRequest
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.data.model.VisitSummary

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import okhttp3.ResponseBody

/**
 * Retrofit builds the implementation from these annotations. Because the return type is Response,
 * a non-2xx status comes back as a Response whose isSuccessful is false rather than as an
 * exception. Network or conversion failures still throw out of the suspend call, so callers need
 * both checks.
 */
interface ApiService {
    /**
     * login, refresh and changePassword all return TokenResponse, so one piece of code can store
     * the tokens from any of the three.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<TokenResponse>

    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): Response<TokenResponse>

    /** Carries its own Authorization header. */
    @POST("push/unregister")
    suspend fun unregisterPush(
        @Header("Authorization") authorization: String,
        @Body body: PushTokenBody,
    ): Response<ResponseBody>

    @GET("me")
    suspend fun me(): Response<Me>

    @GET("home")
    suspend fun home(): Response<HomeData>

    @GET("tickets")
    suspend fun tickets(): Response<List<TicketItem>>

    @GET("tickets/meta")
    suspend fun ticketMeta(): Response<TicketMeta>

    @GET("tickets/faq")
    suspend fun ticketFaq(@Query("q") q: String?, @Query("categoryId") categoryId: String?): Response<List<TicketFaq>>

    @POST("tickets/faq/{id}/solved")
    suspend fun ticketFaqSolved(@Path("id") id: String): Response<ResponseBody>

    @GET("tickets/{id}")
    suspend fun ticket(@Path("id") id: String): Response<TicketDetail>

    @POST("tickets")
    suspend fun createTicket(@Body body: NewTicketBody): Response<TicketCreated>

    /**
     * TicketReplyBody and TicketRateBody are also the bodies of itReply and itRate. Changing
     * either model changes the payload of both ticket APIs.
     */
    @POST("tickets/{id}/reply")
    suspend fun replyTicket(@Path("id") id: String, @Body body: TicketReplyBody): Response<ResponseBody>

    @POST("tickets/{id}/rate")
    suspend fun rateTicket(@Path("id") id: String, @Body body: TicketRateBody): Response<ResponseBody>

    /**
     * withdraw posts no body, while reopen below requires a ReasonRequest.
     */
    @POST("tickets/{id}/withdraw")
    suspend fun withdrawTicket(@Path("id") id: String): Response<ResponseBody>

    @POST("tickets/{id}/reopen")
    suspend fun reopenTicket(@Path("id") id: String, @Body body: ReasonRequest): Response<ResponseBody>

    /**
     * IT tickets sit under the it/ prefix with their own list, detail and creation models. They
     * share only the reply, rate and reason bodies with the tickets endpoints.
     */
    @GET("it/tickets")
    suspend fun itTickets(): Response<List<ItTicketItem>>

    @GET("it/meta")
    suspend fun itMeta(): Response<ItMeta>

    /**
     * code is non-null, so the query parameter is always present. esmScan has the same shape but
     * returns EsmEquipment.
     */
    @GET("it/scan")
    suspend fun itScan(@Query("code") code: String): Response<ItScan>

    @GET("it/tickets/{id}")
    suspend fun itTicket(@Path("id") id: String): Response<ItTicketDetail>

    @POST("it/tickets")
    suspend fun itCreateTicket(@Body body: ItNewTicketBody): Response<ItTicketCreated>

    @POST("it/tickets/{id}/reply")
    suspend fun itReply(@Path("id") id: String, @Body body: TicketReplyBody): Response<ResponseBody>

    @POST("it/tickets/{id}/rate")
    suspend fun itRate(@Path("id") id: String, @Body body: TicketRateBody): Response<ResponseBody>

    /**
     * cancel and reopen both carry a ReasonRequest, while close carries no body.
     */
    @POST("it/tickets/{id}/cancel")
    suspend fun itCancel(@Path("id") id: String, @Body body: ReasonRequest): Response<ResponseBody>

    @POST("it/tickets/{id}/reopen")
    suspend fun itReopen(@Path("id") id: String, @Body body: ReasonRequest): Response<ResponseBody>

    @POST("it/tickets/{id}/close")
    suspend fun itClose(@Path("id") id: String): Response<ResponseBody>

    /**
     * This uses the same null-omission as ticketFaq: with both arguments null, the whole it/kb
     * list is requested.
     */
    @GET("it/kb")
    suspend fun itKb(@Query("q") q: String?, @Query("categoryId") categoryId: String?): Response<List<ItArticleItem>>

    @GET("it/kb/{id}")
    suspend fun itArticle(@Path("id") id: String): Response<ItArticle>

    @POST("it/kb/{id}/solved")
    suspend fun itArticleSolved(@Path("id") id: String): Response<ResponseBody>

    /** IT tickets awaiting approval. */
    @GET("it/approvals")
    suspend fun itApprovals(): Response<List<ItTicketItem>>

    /**
     * Approve and reject both send an ItNoteBody. The team approvals further down use
     * DecisionRequest instead.
     */
    @POST("it/tickets/{id}/approve")
    suspend fun itApprove(@Path("id") id: String, @Body body: ItNoteBody): Response<ResponseBody>

    @POST("it/tickets/{id}/reject")
    suspend fun itReject(@Path("id") id: String, @Body body: ItNoteBody): Response<ResponseBody>

    @GET("requests")
    suspend fun requests(): Response<List<RequestItem>>

    @POST("requests")
    suspend fun createRequest(@Body body: NewRequestBody): Response<IdResponse>

    @POST("requests/{id}/cancel")
    suspend fun cancelRequest(@Path("id") id: String): Response<ResponseBody>

    @GET("leaves/types")
    suspend fun leaveTypes(): Response<List<LeaveType>>

    /**
     * year is sent unchanged as a query value. For example, leaveBalances(y) becomes GET
     * leaves/balances?year=y.
     */
    @GET("leaves/balances")
    suspend fun leaveBalances(@Query("year") year: Int): Response<List<LeaveBalance>>

    @GET("leaves/requests")
    suspend fun leaveRequests(): Response<List<LeaveRequestItem>>

    /**
     * Preview and creation are separate calls with separate bodies. Only createLeaveRequest
     * returns an IdResponse.
     */
    @POST("leaves/preview")
    suspend fun leavePreview(@Body body: LeavePreviewRequest): Response<LeavePreview>

    @POST("leaves/requests")
    suspend fun createLeaveRequest(@Body body: CreateLeaveRequest): Response<IdResponse>

    @POST("leaves/requests/{id}/cancel")
    suspend fun cancelLeaveRequest(@Path("id") id: String): Response<ResponseBody>

    @GET("leaves/planned")
    suspend fun plannedLeaves(): Response<List<PlannedLeave>>

    @GET("leaves/substitutes")
    suspend fun leaveSubstitutes(): Response<List<Substitute>>

    @GET("leaves/substitutions")
    suspend fun substitutions(): Response<List<Substitution>>

    /**
     * year and month pass through without conversion, so caller and server must agree on month
     * numbering. For example, attendance(y, 3) requests attendance?year=y&month=3.
     */
    @GET("attendance")
    suspend fun attendance(@Query("year") year: Int, @Query("month") month: Int): Response<List<AttendanceDay>>

    @GET("trainings")
    suspend fun trainings(): Response<List<TrainingItem>>

    @GET("reviews")
    suspend fun reviews(): Response<List<ReviewItem>>

    @GET("payslips")
    suspend fun payslips(): Response<List<PayslipSummary>>

    /**
     * The two ids fill two path segments in order, so payslip("r1", "l2") becomes GET
     * payslips/r1/l2. Both are Strings, so swapped arguments still compile.
     */
    @GET("payslips/{runId}/{lineId}")
    suspend fun payslip(@Path("runId") runId: String, @Path("lineId") lineId: String): Response<PayslipDetail>

    @GET("attendance/punch-status")
    suspend fun punchStatus(): Response<PunchStatus>

    /**
     * Punch and every visit write take the X-Client-Op and X-Client-Time values from the caller;
     * nothing here generates or checks them. Both parameters are non-null Strings, so both headers
     * are always sent.
     */
    @POST("attendance/punch")
    suspend fun punch(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Body body: PunchRequest,
    ): Response<PunchResponse>

    @GET("visits/summary")
    suspend fun visitSummary(): Response<VisitSummary>

    @GET("visits/meta")
    suspend fun visitMeta(): Response<VisitMeta>

    /**
     * from and to are both nullable, and a null one is dropped from the query. So visits(null,
     * null) is plain GET visits, and visits(a, null) sends only from=a.
     */
    @GET("visits")
    suspend fun visits(
        @Query("from") from: String?,
        @Query("to") to: String?,
    ): Response<List<Visit>>

    /**
     * query is non-nullable, so q is always part of the URL, unlike the nullable q filters of the
     * FAQ and knowledge-base calls.
     */
    @GET("visits/customers")
    suspend fun customers(@Query("q") query: String): Response<List<Customer>>

    @POST("visits/customers")
    suspend fun createCustomer(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Body body: NewCustomerRequest,
    ): Response<IdResponse>

    @POST("visits")
    suspend fun planVisit(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Body body: PlanVisitRequest,
    ): Response<IdResponse>

    /**
     * An update is a POST to a sub-path that reuses PlanVisitRequest. Planning and updating a
     * visit therefore share one body model.
     */
    @POST("visits/{id}/update")
    suspend fun updateVisit(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Path("id") id: String,
        @Body body: PlanVisitRequest,
    ): Response<ResponseBody>

    @POST("visits/{id}/cancel")
    suspend fun cancelVisit(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Path("id") id: String,
        @Body body: ReasonRequest,
    ): Response<ResponseBody>

    /**
     * Deletion is a POST to visits/{id}/delete with no body. esmDeletePart, by contrast, uses the
     * HTTP DELETE method.
     */
    @POST("visits/{id}/delete")
    suspend fun deleteVisit(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Path("id") id: String,
    ): Response<ResponseBody>

    /**
     * checkIn and startUnplanned both return CheckInResponse, so one result handler serves planned
     * and unplanned visits. checkOut returns only a raw body.
     */
    @POST("visits/{id}/checkin")
    suspend fun checkIn(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Path("id") id: String,
        @Body body: VisitLocationRequest,
    ): Response<CheckInResponse>

    @POST("visits/{id}/checkout")
    suspend fun checkOut(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Path("id") id: String,
        @Body body: CheckOutRequest,
    ): Response<ResponseBody>

    @POST("visits/unplanned")
    suspend fun startUnplanned(
        @Header("X-Client-Op") op: String,
        @Header("X-Client-Time") at: String,
        @Body body: UnplannedVisitRequest,
    ): Response<CheckInResponse>

    /**
     * take is a required Int sent as a query value. For example, notifications(20) becomes GET
     * notifications?take=20.
     */
    @GET("notifications")
    suspend fun notifications(@Query("take") take: Int): Response<List<NotificationItem>>

    @GET("notifications/unread-count")
    suspend fun unreadCount(): Response<CountResponse>

    @POST("notifications/{id}/read")
    suspend fun markRead(@Path("id") id: String): Response<ResponseBody>

    @POST("notifications/read-all")
    suspend fun markAllRead(): Response<ResponseBody>

    /**
     * Unlike unregisterPush, this has no Authorization parameter. Both post the same
     * PushTokenBody.
     */
    @POST("push/register")
    suspend fun registerPush(@Body body: PushTokenBody): Response<ResponseBody>

    @GET("team")
    suspend fun team(): Response<List<TeamMember>>

    @GET("team/requests")
    suspend fun teamRequests(): Response<List<TeamRequest>>

    /**
     * Approve and reject differ only in the last path segment and share the DecisionRequest body.
     */
    @POST("team/requests/{id}/approve")
    suspend fun approve(@Path("id") id: String, @Body body: DecisionRequest): Response<ResponseBody>

    @POST("team/requests/{id}/reject")
    suspend fun reject(@Path("id") id: String, @Body body: DecisionRequest): Response<ResponseBody>

    @POST("auth/change-password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<TokenResponse>

    @GET("app-version")
    suspend fun appVersion(): Response<AppVersion>

    // ---- ESM -----------------------------------------------------------------

    /** Tasks for the given [filter]. */
    @GET("esm/tasks")
    suspend fun esmTasks(@Query("filter") filter: String?): Response<List<EsmTask>>

    /**
     * esmMeta takes no parameters. The ESM calls below address tickets, visits, parts and
     * equipment by String ids in the path.
     */
    @GET("esm/meta")
    suspend fun esmMeta(): Response<EsmMeta>

    @GET("esm/tickets/{id}")
    suspend fun esmTicket(@Path("id") id: String): Response<EsmTicket>

    @POST("esm/tickets")
    suspend fun esmCreateTicket(@Body body: EsmNewTicketBody): Response<EsmIdResponse>

    /**
     * Status change and comment each post their own body model to a sub-path of the ticket and
     * return only a raw body.
     */
    @POST("esm/tickets/{id}/status")
    suspend fun esmStatus(@Path("id") id: String, @Body body: EsmStatusBody): Response<ResponseBody>

    @POST("esm/tickets/{id}/comment")
    suspend fun esmComment(@Path("id") id: String, @Body body: EsmCommentBody): Response<ResponseBody>

    /**
     * Planning an ESM visit returns an EsmIdResponse, the same type that esmCreateTicket returns.
     */
    @POST("esm/tickets/{id}/visits")
    suspend fun esmPlanVisit(@Path("id") id: String, @Body body: EsmPlanBody): Response<EsmIdResponse>

    /**
     * The path takes a ticket id and a visit id, so esmReport("t1", "v2", body) posts to
     * esm/tickets/t1/visits/v2/report. Check-in and cancel, by contrast, address a visit by its id
     * alone under esm/visits.
     */
    @POST("esm/tickets/{ticketId}/visits/{id}/report")
    suspend fun esmReport(
        @Path("ticketId") ticketId: String,
        @Path("id") id: String,
        @Body body: EsmReportBody,
    ): Response<ResponseBody>

    @POST("esm/tickets/{id}/files")
    suspend fun esmFiles(@Path("id") id: String, @Body body: EsmFilesBody): Response<ResponseBody>

    /**
     * The location body goes to esm/visits/{id}/check-in, with a hyphen; the field-visit checkIn
     * uses visits/{id}/checkin without one.
     */
    @POST("esm/visits/{id}/check-in")
    suspend fun esmCheckIn(
        @Path("id") id: String,
        @Body body: EsmLocationBody,
    ): Response<ResponseBody>

    /**
     * A part is added under its ticket's path.
     */
    @POST("esm/tickets/{id}/parts")
    suspend fun esmAddPart(@Path("id") id: String, @Body body: EsmPartBody): Response<ResponseBody>

    /**
     * A part is deleted by its own id with HTTP DELETE, which is the only DELETE in this
     * interface.
     */
    @DELETE("esm/parts/{id}")
    suspend fun esmDeletePart(@Path("id") id: String): Response<ResponseBody>

    /** Looks up equipment by a scanned code. */
    @GET("esm/equipment/scan")
    suspend fun esmScan(@Query("code") code: String): Response<EsmEquipment>

    /**
     * Lookup by id returns the same EsmEquipment model as lookup by scanned code, so both can feed
     * the same screen state.
     */
    @GET("esm/equipment/{id}")
    suspend fun esmEquipment(@Path("id") id: String): Response<EsmEquipment>

    /**
     * Resolve needs an EsmResolveBody, while esmClose below posts no body.
     */
    @POST("esm/tickets/{id}/resolve")
    suspend fun esmResolve(@Path("id") id: String, @Body body: EsmResolveBody): Response<ResponseBody>

    /**
     * Visit cancellation posts no body, unlike the field-visit cancelVisit, which requires a
     * ReasonRequest.
     */
    @POST("esm/visits/{id}/cancel")
    suspend fun esmCancelVisit(@Path("id") id: String): Response<ResponseBody>

    @POST("esm/tickets/{id}/close")
    suspend fun esmClose(@Path("id") id: String): Response<ResponseBody>

    // ---- END ESM -------------------------------------------------------------
}
