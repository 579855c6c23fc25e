/*
 * Declares the Retrofit HTTP contract the app uses to reach its backend: journey state, devices
 * and firmware, observations, family access, privacy, appointments, orders and payments,
 * after-sales, support, the steady plan loop, AI commerce advice and membership. Every method is a
 * suspend function returning Response around Envelope. Because of that, an HTTP error status comes
 * back as a value the caller must check, while transport failures still throw. Paths are relative
 * and resolve against the base URL of the Retrofit instance that builds this interface. Many
 * mutating calls carry an Idempotency-Key header, so a resent request with the same key can be
 * recognised as a repeat.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Default arguments on these methods are filled in at the Kotlin call site, so Retrofit always
 * receives a concrete value. A default of null therefore means the query parameter or header is
 * left out, not sent empty.
 */
interface VellenexApi {
    // Journey / orders / notifications
    @GET("journey/state")
    suspend fun journeyState(
        @Query("subject_id") subjectId: String,
        @Query("cursor") cursor: String? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<Envelope<JourneyStateDto>>

    /**
     * The limit defaults to 50 when the caller omits it, so it is always sent.
     */
    @GET("notifications")
    suspend fun notifications(
        @Query("subject_id") subjectId: String,
        @Query("limit") limit: Int = 50,
    ): Response<Envelope<ServiceNotificationListDto>>

    /**
     * Unlike journeyState, page_size is non-null here and is sent on every call, with 50 as the
     * default.
     */
    @GET("orders")
    suspend fun serverOrders(
        @Query("subject_id") subjectId: String,
        @Query("page_size") pageSize: Int = 50,
    ): Response<Envelope<OrderPageDto>>

    // ── Instruments ──
    @GET("devices/bindings")
    suspend fun bindings(): Response<Envelope<PageDto<DeviceBindingDto>>>

    /**
     * Each filter is optional. Passing only deviceModel sends a single device_model query
     * parameter, and the server decides how the unsent filters are treated.
     */
    @GET("devices/capabilities")
    suspend fun capabilities(
        @Query("device_model") deviceModel: String? = null,
        @Query("firmware") firmware: String? = null,
        @Query("sdk_version") sdkVersion: String? = null,
    ): Response<Envelope<PageDto<DeviceCapabilityDto>>>

    /**
     * The Idempotency-Key is mandatory here. If the response is lost and the bind is retried with
     * the same key, the server can answer the first result instead of binding twice.
     */
    @POST("devices/{id}/bind")
    suspend fun bind(
        @Path("id") deviceId: String,
        @Body body: BindRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<DeviceBindingDto>>

    /**
     * Unlike bind and transfer, takeover sends no Idempotency-Key, so a retry reaches the server
     * as a fresh request.
     */
    @POST("devices/{id}/takeover")
    suspend fun takeover(
        @Path("id") deviceId: String,
        @Body body: TakeoverRequest,
    ): Response<Envelope<DeviceBindingDto>>

    /**
     * Answers a TransferResultDto rather than the binding itself, so callers that need the new
     * binding must read it from that result or refetch bindings.
     */
    @POST("devices/{id}/transfer")
    suspend fun transfer(
        @Path("id") deviceId: String,
        @Body body: TransferRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<TransferResultDto>>

    /**
     * Sends no Idempotency-Key; the response carries the binding as the server holds it after the
     * call.
     */
    @POST("devices/{id}/unbind")
    suspend fun unbind(
        @Path("id") deviceId: String,
        @Body body: UnbindRequest,
    ): Response<Envelope<DeviceBindingDto>>

    /**
     * The device id is the only input, placed in the path.
     */
    @GET("devices/{id}/ota-status")
    suspend fun otaStatus(@Path("id") deviceId: String): Response<Envelope<OtaStatusDto>>

    /**
     * The payload is an untyped Map, so callers read any fields by key rather than through a DTO.
     */
    @POST("sdk-heartbeats")
    suspend fun sdkHeartbeat(@Body body: SdkHeartbeatRequest): Response<Envelope<Map<String, Any>>>

    // ── Observations ──
    @GET("observations")
    suspend fun observations(
        @Query("subject_id") subjectId: String,
        @Query("observed_from") observedFrom: String? = null,
    ): Response<Envelope<PageDto<Map<String, Any>>>>

    /**
     * The colon in this path is percent-encoded. A relative URL whose first segment holds a bare
     * colon would be read as having a scheme, and would no longer resolve against the base URL.
     */
    @POST("observations%3Abatch")
    suspend fun batchObservations(
        @Body body: BatchObservationRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<BatchObservationResultDto>>

    // ── Identity & Family ──
    @GET("family-grants")
    suspend fun familyGrants(
        @Query("owner_subject_id") ownerSubjectId: String,
    ): Response<Envelope<FamilyGrantListDto>>

    /**
     * PUT with the member id in the path, so the call creates or replaces that member's grant.
     * Sending the same body twice leaves the same state without needing an Idempotency-Key.
     */
    @PUT("family-grants/{memberId}")
    suspend fun putFamilyGrant(
        @Path("memberId") memberId: String,
        @Body body: UpsertFamilyGrantRequest,
    ): Response<Envelope<FamilyGrantDto>>

    /**
     * Answers the full grant list after revocation rather than a single grant, so the caller can
     * replace its cached list in one step.
     */
    @POST("family-grants/{memberId}/revoke")
    suspend fun revokeFamilyGrants(
        @Path("memberId") memberId: String,
        @Body body: RevokeFamilyGrantsRequest,
    ): Response<Envelope<FamilyGrantListDto>>

    /**
     * Keyed by the owner's subject id, matching familyGrants, not by the member.
     */
    @GET("family-alert-prefs")
    suspend fun familyAlertPrefs(
        @Query("owner_subject_id") ownerSubjectId: String,
    ): Response<Envelope<FamilyAlertPrefListDto>>

    /**
     * Same PUT-by-member pattern as putFamilyGrant, so repeating it converges on one stored
     * preference.
     */
    @PUT("family-alert-prefs/{memberId}")
    suspend fun putFamilyAlertPref(
        @Path("memberId") memberId: String,
        @Body body: UpsertFamilyAlertPrefRequest,
    ): Response<Envelope<FamilyAlertPrefDto>>

    // ── Consents ──
    @GET("privacy/consents")
    suspend fun consents(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<ConsentListDto>>

    /**
     * A POST that upserts by body content. The target consent is identified inside
     * UpsertConsentRequest, not in the path.
     */
    @POST("privacy/consents")
    suspend fun upsertConsent(
        @Body body: UpsertConsentRequest,
    ): Response<Envelope<ConsentDto>>

    // ── Erasure ──
    @GET("privacy/erasure-requests")
    suspend fun erasureRequests(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<List<ErasureRequestDto>>>

    /**
     * The request body carries the subject; the response is the single erasure request that was
     * created.
     */
    @POST("privacy/erasure-requests")
    suspend fun createErasureRequest(
        @Body body: CreateErasureRequest,
    ): Response<Envelope<ErasureRequestDto>>

    /**
     * Cancelling needs both the request id in the path and an ErasureSubjectRequest body, so the
     * subject is sent again alongside the id.
     */
    @POST("privacy/erasure-requests/{id}/cancel")
    suspend fun cancelErasureRequest(
        @Path("id") requestId: String,
        @Body body: ErasureSubjectRequest,
    ): Response<Envelope<ErasureRequestDto>>

    /**
     * The export comes back as a raw JsonObject, so its structure is not checked at compile time
     * and callers must navigate it by key.
     */
    @GET("privacy/export")
    suspend fun privacyExport(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<JsonObject>>

    // ── Appointments ──
    @GET("appointments")
    suspend fun appointments(
        @Query("subject_id") subjectId: String? = null,
        @Query("clinic_id") clinicId: String? = null,
        @Query("date") date: String? = null,
        @Query("status") status: String? = null,
        @Query("page_size") pageSize: Int = 50,
    ): Response<Envelope<AppointmentPageDto>>

    /**
     * Only clinic_id is required. from and to are sent as plain strings, so their date format must
     * match what the server expects.
     */
    @GET("appointments/slots")
    suspend fun appointmentSlots(
        @Query("clinic_id") clinicId: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
    ): Response<Envelope<SlotDaysDto>>

    /**
     * The Idempotency-Key is required, so a retried booking with the same key can be recognised as
     * a repeat rather than a second booking.
     */
    @POST("appointments")
    suspend fun createAppointment(
        @Body body: CreateAppointmentRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<AppointmentDto>>

    /**
     * The default body is constructed fresh on each call, which lets callers cancel without a
     * reason.
     */
    @POST("appointments/{id}/cancel")
    suspend fun cancelAppointment(
        @Path("id") appointmentId: String,
        @Body body: CancelAppointmentRequest = CancelAppointmentRequest(),
    ): Response<Envelope<AppointmentDto>>

    /**
     * Reschedule sends no Idempotency-Key; the answer is the updated appointment.
     */
    @POST("appointments/{id}/reschedule")
    suspend fun rescheduleAppointment(
        @Path("id") appointmentId: String,
        @Body body: RescheduleAppointmentRequest,
    ): Response<Envelope<AppointmentDto>>

    // ── Orders / payments / 售后 ──
    @POST("orders")
    suspend fun createOrder(
        @Body body: CreateOrderRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<OrderDetailDto>>

    /**
     * The default key is derived from the order id: paying order 42 sends "pay-42" on every
     * attempt. Retries of one order share a key unless the caller passes its own.
     */
    @POST("orders/{id}/pay")
    suspend fun payOrder(
        @Path("id") orderId: String,
        @Body body: PayOrderRequest = PayOrderRequest(),
        @Header("Idempotency-Key") idempotencyKey: String = "pay-$orderId",
    ): Response<Envelope<JourneyPayResultDto>>

    /**
     * Uses the same "pay-<id>" default key format as payOrder but a different path and no body.
     */
    @POST("journey/orders/{id}/pay")
    suspend fun payJourneyOrder(
        @Path("id") orderId: String,
        @Header("Idempotency-Key") idempotencyKey: String = "pay-$orderId",
    ): Response<Envelope<JourneyPayResultDto>>

    /**
     * kind is optional; leaving it null lists entitlements of every kind for the subject.
     */
    @GET("entitlements")
    suspend fun entitlements(
        @Query("subject_id") subjectId: String,
        @Query("kind") kind: String? = null,
    ): Response<Envelope<EntitlementListDto>>

    /**
     * Consume and release take the same request type and each require an Idempotency-Key. The key
     * for one is chosen independently of the key for the other.
     */
    @POST("entitlements/{id}/consume")
    suspend fun consumeEntitlement(
        @Path("id") entitlementId: String,
        @Body body: ConsumeEntitlementRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<ConsumeResultDto>>

    /**
     * Answers the same ConsumeResultDto shape as consumeEntitlement.
     */
    @POST("entitlements/{id}/release")
    suspend fun releaseEntitlement(
        @Path("id") entitlementId: String,
        @Body body: ConsumeEntitlementRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<ConsumeResultDto>>

    @GET("refund-requests")
    suspend fun refundRequests(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<RefundRequestListDto>>

    /**
     * Creation requires an Idempotency-Key, whereas cancelRefundRequest takes none.
     */
    @POST("refund-requests")
    suspend fun createRefundRequest(
        @Body body: CreateRefundRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<RefundRequestDto>>

    /**
     * Has no body; the id in the path alone identifies what to cancel.
     */
    @POST("refund-requests/{id}/cancel")
    suspend fun cancelRefundRequest(
        @Path("id") requestId: String,
    ): Response<Envelope<RefundRequestDto>>

    @GET("platform-services")
    suspend fun platformServices(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<PlatformServiceListDto>>

    /**
     * Requires an Idempotency-Key, so a repeated submission with the same key is recognisable
     * server-side.
     */
    @POST("platform-services")
    suspend fun createPlatformService(
        @Body body: CreatePlatformServiceRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<PlatformServiceRequestDto>>

    /**
     * Cancelling needs a CancelPlatformServiceRequest body in addition to the path id.
     */
    @POST("platform-services/{id}/cancel")
    suspend fun cancelPlatformService(
        @Path("id") requestId: String,
        @Body body: CancelPlatformServiceRequest,
    ): Response<Envelope<PlatformServiceRequestDto>>

    /**
     * status is optional; null lists cases in every status.
     */
    @GET("after-sales")
    suspend fun afterSales(
        @Query("subject_id") subjectId: String,
        @Query("status") status: String? = null,
    ): Response<Envelope<AfterSaleListDto>>

    /**
     * Fetches one case by id without a subject_id query.
     */
    @GET("after-sales/{id}")
    suspend fun afterSale(
        @Path("id") caseId: String,
    ): Response<Envelope<AfterSaleCaseDto>>

    /**
     * Here the Idempotency-Key is nullable and defaults to null, in which case the header is
     * omitted entirely.
     */
    @POST("after-sales")
    suspend fun createAfterSale(
        @Body body: CreateAfterSaleRequest,
        @Header("Idempotency-Key") idempotencyKey: String? = null,
    ): Response<Envelope<AfterSaleCaseDto>>

    /**
     * Records return shipping for a case and answers the whole updated case.
     */
    @POST("after-sales/{id}/return-ship")
    suspend fun shipAfterSaleReturn(
        @Path("id") caseId: String,
        @Body body: ReturnShipRequest,
    ): Response<Envelope<AfterSaleCaseDto>>

    /**
     * No body is sent; the answer is the case after cancellation.
     */
    @POST("after-sales/{id}/cancel")
    suspend fun cancelAfterSale(
        @Path("id") caseId: String,
    ): Response<Envelope<AfterSaleCaseDto>>

    // ── Payments & herbal tea ──
    @POST("payments/intents")
    suspend fun createPaymentIntent(
        @Body body: PaymentIntentRequest,
    ): Response<Envelope<PaymentIntentDto>>

    /**
     * Reads an existing intent by id, for example to poll its state after createPaymentIntent.
     */
    @GET("payments/intents/{id}")
    suspend fun paymentIntent(@Path("id") intentId: String): Response<Envelope<PaymentIntentDto>>

    /**
     * Confirming answers JourneyPayResultDto, the same result type as payOrder and
     * payJourneyOrder.
     */
    @POST("payments/intents/{id}/confirm")
    suspend fun confirmPaymentIntent(@Path("id") intentId: String): Response<Envelope<JourneyPayResultDto>>

    /**
     * Creation sends no Idempotency-Key.
     */
    @POST("herbal-tea/jobs")
    suspend fun createTeaJob(@Body body: TeaJobRequest): Response<Envelope<TeaJobDto>>

    /**
     * Lists tea jobs for one subject.
     */
    @GET("herbal-tea/jobs")
    suspend fun teaJobs(@Query("subject_id") subjectId: String): Response<Envelope<TeaJobListDto>>

    // ── Support & safety ──
    @GET("tickets")
    suspend fun tickets(
        @Query("subject_id") subjectId: String,
        @Query("page_size") pageSize: Int = 50,
    ): Response<Envelope<TicketPageDto>>

    /**
     * Ticket creation sends no Idempotency-Key.
     */
    @POST("tickets")
    suspend fun createTicket(@Body body: CreateTicketRequest): Response<Envelope<TicketDto>>

    /**
     * Requires subject_id as well as the ticket id in the path, so both must be known to load a
     * ticket.
     */
    @GET("tickets/{id}")
    suspend fun ticket(
        @Path("id") ticketId: String,
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<TicketDetailDto>>

    /**
     * Answers an untyped Map, so any reply details are read by key.
     */
    @POST("tickets/{id}/messages")
    suspend fun replyTicket(
        @Path("id") ticketId: String,
        @Body body: ReplyTicketRequest,
    ): Response<Envelope<Map<String, Any>>>

    /**
     * The new status travels in the body, and the answer is the updated ticket.
     */
    @POST("tickets/{id}/status")
    suspend fun setTicketStatus(
        @Path("id") ticketId: String,
        @Body body: TicketStatusRequest,
    ): Response<Envelope<TicketDto>>

    @GET("safety-reports")
    suspend fun safetyReports(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<SafetyReportListDto>>

    /**
     * Safety reports require an Idempotency-Key on creation.
     */
    @POST("safety-reports")
    suspend fun createSafetyReport(
        @Body body: CreateSafetyReportRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<SafetyReportDto>>

    /**
     * Both filters are optional; null leaves a filter unsent.
     */
    @GET("firmware-releases")
    suspend fun firmwareReleases(
        @Query("device_model") deviceModel: String? = null,
        @Query("ota_status") otaStatus: String? = null,
    ): Response<Envelope<PageDto<FirmwareReleaseDto>>>

    // ── Steady closed loop ──
    @POST("steady/signals")
    suspend fun postSteadySignals(@Body body: SteadySignalsRequest): Response<Envelope<JsonObject>>

    /**
     * Returns the plan for the current day as the server defines it; no date parameter is sent.
     */
    @GET("steady/plan/today")
    suspend fun steadyPlanToday(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<SteadyPlanResponse>>

    /**
     * The default evidence body is constructed per call, so an action can be completed without
     * attaching evidence.
     */
    @POST("steady/actions/{id}/complete")
    suspend fun completeSteadyAction(
        @Path("id") actionId: String,
        @Body body: SteadyEvidenceRequest = SteadyEvidenceRequest(),
    ): Response<Envelope<SteadyActionMutationResponse>>

    /**
     * Skipping has no default body, so a SteadySkipRequest must always be supplied.
     */
    @POST("steady/actions/{id}/skip")
    suspend fun skipSteadyAction(
        @Path("id") actionId: String,
        @Body body: SteadySkipRequest,
    ): Response<Envelope<SteadyActionMutationResponse>>

    /**
     * The compute result is a raw JsonObject, read by key like postSteadySignals.
     */
    @POST("steady/compute")
    suspend fun computeSteady(@Body body: SteadyComputeRequest): Response<Envelope<JsonObject>>

    /**
     * Takes no parameters, so every caller receives the same configuration bundle.
     */
    @GET("ops/app-config")
    suspend fun appConfig(): Response<Envelope<AppConfigBundleDto>>

    @POST("ai/commerce/advise")
    suspend fun aiCommerceAdvise(@Body body: AiAdviceRequest): Response<Envelope<AiCommerceAdviceDto>>

    @POST("ai/commerce/match")
    suspend fun aiCommerceMatch(@Body body: AiMatchRequest): Response<Envelope<AiCommerceMatchDto>>

    /**
     * Answers a Map of strings rather than a DTO.
     */
    @POST("ai/commerce/feedback")
    suspend fun aiCommerceFeedback(@Body body: AiFeedbackRequest): Response<Envelope<Map<String, String>>>

    /**
     * cycle_days is optional and omitted when null.
     */
    @GET("ai/commerce/replenishment")
    suspend fun aiCommerceReplenishment(
        @Query("subject_id") subjectId: String,
        @Query("cycle_days") cycleDays: Int? = null,
    ): Response<Envelope<AiReplenishmentDto>>

    // ── Membership (会员年卡) ──
    @GET("member/tiers")
    suspend fun memberTiers(): Response<Envelope<MemberTierListDto>>

    /**
     * Lists subscriptions for one subject; memberTiers, by contrast, takes no subject.
     */
    @GET("member/subscriptions")
    suspend fun memberSubscriptions(
        @Query("subject_id") subjectId: String,
    ): Response<Envelope<MemberSubscriptionListDto>>

    /**
     * The Idempotency key travels in the body (CreateMemberSubscriptionRequest.idempotencyKey).
     */
    @POST("member/subscriptions")
    suspend fun createMemberSubscription(
        @Body body: CreateMemberSubscriptionRequest,
    ): Response<Envelope<MemberSubscriptionDto>>

    /**
     * Fetches a single subscription by id.
     */
    @GET("member/subscriptions/{id}")
    suspend fun memberSubscription(
        @Path("id") subscriptionId: String,
    ): Response<Envelope<MemberSubscriptionDto>>

    /**
     * Answers the new subscription that the renewal creates (renewed_from = this id).
     */
    @POST("member/subscriptions/{id}/renew")
    suspend fun renewMemberSubscription(
        @Path("id") subscriptionId: String,
        @Body body: Map<String, String>,
    ): Response<Envelope<MemberSubscriptionDto>>

    /**
     * The refund answers the subscription object as it stands after the refund.
     */
    @POST("member/subscriptions/{id}/refund")
    suspend fun refundMemberSubscription(
        @Path("id") subscriptionId: String,
        @Body body: MemberRefundRequest,
    ): Response<Envelope<MemberSubscriptionDto>>

    /**
     * Answers the whole subscription, with the signed batch updated.
     */
    @POST("member/batches/{id}/sign")
    suspend fun signMemberBatch(
        @Path("id") batchId: String,
        @Body body: SignMemberBatchRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<MemberSubscriptionDto>>

    /**
     * Each execution of a journey task needs an Idempotency-Key, and the task id goes in the path.
     */
    @POST("journey/tasks/{id}/executions")
    suspend fun executeJourneyTask(
        @Path("id") taskId: String,
        @Body body: ExecuteTaskRequest,
        @Header("Idempotency-Key") idempotencyKey: String,
    ): Response<Envelope<ExecuteTaskResultDto>>
}
