package com.vellenex.app.data.journey

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.api.JourneyOrderDto
import com.vellenex.app.api.JourneyStateDto
import com.vellenex.app.api.OrderSubOrderDto
import com.vellenex.app.api.PlanAcceptanceDto
import com.vellenex.app.api.PlanExecutionDto
import com.vellenex.app.api.PlanInstanceDto
import com.vellenex.app.api.PlanTaskDto
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.account.LocalAccountScope
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.ShipTo
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.VellenexDatabase
import com.vellenex.app.domain.care.LabVisionEvidenceMapper
import com.vellenex.app.domain.care.ProxyClaim
import com.vellenex.app.domain.theory.PrescriptionGate
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.domain.theory.TheoryRegistry
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 旅程账本的本地状态存储。
 *
 * 【持久化】整份 [JourneyState] 以 JSON 存 SharedPreferences；已知来自服务端的条目
 * （id 记录在 remote* 集合中）不写入本地快照。
 */
object JourneyStore {
    private const val PREFS = "vellenex_journey"
    private const val KEY_STATE = "journey_state_v1"

    const val MERCH_PACKAGE_ID = "merch-mall"

    @Volatile private var prefs: SharedPreferences? = null
    @Volatile private var appContext: Context? = null
    // The store does nothing server-side while journeyDao and serverApi are absent.
    @Volatile internal var journeyDao: JourneyDao? = null
    internal val gson: Gson = Gson()

    /**
     * These sets record which ids came from a server projection, so the next projection for the
     * same subject can replace those rows instead of keeping them beside fresh copies. They change only inside applyServerProjection
     * and clearLocalLedger.
     */

    private val remoteOrderIds: MutableSet<String> = linkedSetOf()
    private val remoteSubOrderIds: MutableSet<String> = linkedSetOf()
    private val remoteEntitlementIds: MutableSet<String> = linkedSetOf()
    private val remoteInstanceIds: MutableSet<String> = linkedSetOf()
    private val remoteAcceptanceIds: MutableSet<String> = linkedSetOf()
    private val remoteTaskIds: MutableSet<String> = linkedSetOf()
    private val remoteExecutionIds: MutableSet<String> = linkedSetOf()
    /**
     * Accessed only through the synchronized shouldRestore (and cleared by clearLocalLedger).
     */
    private val restoredOwners: MutableSet<String> = linkedSetOf()

    private val _state = MutableStateFlow(JourneyState())
    val state: StateFlow<JourneyState> = _state.asStateFlow()

    /** 旅程服务端同步的最近一次本地应用时间（0=从未/仅本地）。 */
    private val _lastSyncAtMillis = MutableStateFlow(0L)
    val lastSyncAtMillis: StateFlow<Long> = _lastSyncAtMillis.asStateFlow()

    private val projectionKinds = listOf(
        "orders",
        "sub_orders",
        "entitlements",
        "instances",
        "acceptances",
        "tasks",
        "executions"
    )

    @Synchronized
    fun attach(context: Context, database: VellenexDatabase? = null) {
        appContext = context.applicationContext
        database?.let { journeyDao = it.journeyDao() }
        // A repeat call still refreshes the context and DAO, but the saved state is read from disk
        // only on the first call, so a later call never overwrites in-memory state.
        if (prefs != null) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing, blank or unparsable stored value leaves the default state in place instead of
        // failing attach.
        prefs?.getString(KEY_STATE, null)?.takeIf { it.isNotBlank() }?.let { json ->
            runCatching { gson.fromJson(json, JourneyState::class.java) }.getOrNull()?.let {
                _state.value = it
            }
        }
    }

    private fun currentAccountId(): String =
        appContext?.let { LocalAccountScope.currentAccount(it) } ?: "anonymous"

    /**
     * A newline separates the parts, e.g. account "a1" and subject "s2" give "a1\ns2".
     */
    private fun ownerKey(accountId: String, subjectId: String): String = "$accountId\n$subjectId"

    /** 去掉来自服务端的条目，只保留需本地持久化的部分。 */
    private fun localSnapshot(state: JourneyState): JourneyState = state.copy(
        orders = state.orders.filter { it.id !in remoteOrderIds },
        subOrders = state.subOrders.filter { it.id !in remoteSubOrderIds },
        instances = state.instances.filter { it.id !in remoteInstanceIds },
        entitlements = state.entitlements.filter { it.id !in remoteEntitlementIds },
        tasks = state.tasks.filter { it.id !in remoteTaskIds },
        executions = state.executions.filter { it.id !in remoteExecutionIds },
        acceptances = state.acceptances.filter { it.acceptanceId !in remoteAcceptanceIds }
    )

    @Synchronized
    private fun patch(transform: (JourneyState) -> JourneyState): JourneyState {
        val next = transform(_state.value)
        _state.value = next
        // Only the local snapshot is saved, so after a restart server-sourced entries are absent
        // until the next sync. apply() writes asynchronously, while the in-memory value is already
        // updated.
        prefs?.edit()?.putString(KEY_STATE, gson.toJson(localSnapshot(next)))?.apply()
        return next
    }

    /** 标记已播种。 */
    @Synchronized
    fun markSeeded() {
        patch { it.copy(seeded = true) }
    }

    /** 重置为干净的默认状态。 */
    @Synchronized
    fun clearDemoLedger() {
        patch {
            JourneyState()
        }
    }

    /** 清空本地旅程账本与服务端条目记录，并使进行中的同步失效。 */
    @Synchronized
    fun clearLocalLedger() {
        // The account is read before clearing so the remote clear targets the account that owned
        // this ledger.
        val accountId = currentAccountId()
        // Bumping the generation makes any sync started earlier fail generationIsCurrent, so its
        // results are discarded and cannot refill the cleared ledger.
        syncGeneration += 1
        _state.value = JourneyState()
        prefs?.edit()?.remove(KEY_STATE)?.apply()
        remoteOrderIds.clear()
        remoteSubOrderIds.clear()
        remoteEntitlementIds.clear()
        remoteInstanceIds.clear()
        remoteAcceptanceIds.clear()
        remoteTaskIds.clear()
        remoteExecutionIds.clear()
        restoredOwners.clear()
        val dao = journeyDao
        // Volatile fields are copied to locals so the check and the launch use the same values.
        val scope = serverScope
        // Anonymous users and setups without a DAO or scope (such as tests) only clear the
        // in-memory and stored state.
        if (dao != null && scope != null && accountId != "anonymous") {
            scope.launch { clearLocalLedgerRemote(dao, accountId) }
        }
    }

    /** 挂上服务端 API 与协程作用域，并在该作用域中启动后台任务。 */
    @Volatile private var serverApi: VellenexApi? = null
    @Volatile private var serverScope: CoroutineScope? = null

    fun attachServer(api: VellenexApi, scope: CoroutineScope) {
        serverApi = api
        // The scope is stored before launch so that work started from it can see serverScope.
        serverScope = scope
        scope.launch { attachServerSync() }
    }

    @Volatile private var syncGeneration: Long = 0L
    private val outboxFlushing = AtomicBoolean(false)

    internal fun configureDataLayerForTest(dao: JourneyDao, api: VellenexApi) {
        journeyDao = dao
        serverApi = api
        // A null scope means clearLocalLedger never launches the remote clear.
        serverScope = null
    }

    internal fun resetForTest() {
        // This runs while the DAO is still set, but the scope is already null, so no coroutine is
        // launched.
        clearLocalLedger()
        journeyDao = null
        serverApi = null
        serverScope = null
        _lastSyncAtMillis.value = 0L
        outboxFlushing.set(false)
    }

    @Synchronized
    private fun nextSyncGeneration(): Long {
        syncGeneration += 1
        return syncGeneration
    }

    private fun generationIsCurrent(generation: Long, accountId: String): Boolean {
        // The account must also be unchanged, so switching accounts mid-sync discards that sync's
        // results even if no new generation started.
        return syncGeneration == generation && currentAccountId() == accountId
    }

    private fun <T> projectionRows(
        ownerKey: String,
        accountId: String,
        subjectId: String,
        kind: String,
        items: List<T>,
        id: (T) -> String
    ): List<JourneyProjectionEntity> = items.map { item ->
        JourneyProjectionEntity(
            ownerKey = ownerKey,
            kind = kind,
            entityId = id(item),
            accountId = accountId,
            subjectId = subjectId,
            payloadJson = gson.toJson(item)
        )
    }

    /**
     * Keys must match projectionKinds and the kind strings used in pageRows.
     */
    private fun deletedMap(dto: JourneyStateDto): Map<String, List<String>> = mapOf(
        "orders" to dto.deleted.orders,
        "sub_orders" to dto.deleted.subOrders,
        "entitlements" to dto.deleted.entitlements,
        "instances" to dto.deleted.instances,
        "acceptances" to dto.deleted.acceptances,
        "tasks" to dto.deleted.tasks,
        "executions" to dto.deleted.executions
    )

    private fun pageRows(
        dto: JourneyStateDto,
        ownerKey: String,
        accountId: String,
        subjectId: String
    ): List<JourneyProjectionEntity> = projectionRows(ownerKey, accountId, subjectId, "orders", dto.orders) { it.orderId } +
        projectionRows(ownerKey, accountId, subjectId, "sub_orders", dto.subOrders) { it.subOrderId } +
        projectionRows(ownerKey, accountId, subjectId, "entitlements", dto.entitlements) { it.entitlementId } +
        projectionRows(ownerKey, accountId, subjectId, "instances", dto.instances) { it.instanceId } +
        projectionRows(ownerKey, accountId, subjectId, "acceptances", dto.acceptances) { it.acceptanceId } +
        projectionRows(ownerKey, accountId, subjectId, "tasks", dto.tasks) { it.taskId } +
        projectionRows(ownerKey, accountId, subjectId, "executions", dto.executions) { it.executionId }

    /**
     * Rows that no longer parse as the given type are silently skipped.
     */
    private suspend fun <T> projectionItems(
        dao: JourneyDao,
        ownerKey: String,
        kind: String,
        type: Class<T>
    ): List<T> = dao.projectionPayloads(ownerKey, kind).mapNotNull { payload ->
        runCatching { gson.fromJson(payload, type) }.getOrNull()
    }

    private suspend fun readProjection(dao: JourneyDao, ownerKey: String, subjectId: String): JourneyStateDto =
        JourneyStateDto(
            subjectId = subjectId,
            orders = projectionItems(dao, ownerKey, "orders", JourneyOrderDto::class.java),
            subOrders = projectionItems(dao, ownerKey, "sub_orders", OrderSubOrderDto::class.java),
            entitlements = projectionItems(dao, ownerKey, "entitlements", EntitlementDto::class.java),
            instances = projectionItems(dao, ownerKey, "instances", PlanInstanceDto::class.java),
            acceptances = projectionItems(dao, ownerKey, "acceptances", PlanAcceptanceDto::class.java),
            tasks = projectionItems(dao, ownerKey, "tasks", PlanTaskDto::class.java),
            executions = projectionItems(dao, ownerKey, "executions", PlanExecutionDto::class.java),
        )

    // Each owner is restored from the cache at most once.
    @Synchronized
    private fun shouldRestore(ownerKey: String): Boolean = restoredOwners.add(ownerKey)

    private suspend fun restoreCachedProjection(
        dao: JourneyDao,
        accountId: String,
        subjectId: String,
        ownerKey: String,
        generation: Long,
    ) {
        // The owner is marked before any check, so a missing sync row or stale generation still
        // uses up its one restore.
        if (!shouldRestore(ownerKey)) return
        val sync = dao.syncState(ownerKey) ?: return
        // A negative revision skips the cache read.
        if (sync.revision < 0 || !generationIsCurrent(generation, accountId)) return
        val cachedState = readProjection(dao, ownerKey, subjectId)
        // The read above suspends, so the generation is checked again; a cached state read for an
        // account that changed meanwhile is dropped, not applied.
        if (generationIsCurrent(generation, accountId)) {
            applyServerProjection(cachedState, subjectId)
        }
    }

    /**
     * Fetches cursor-based journey pages and applies the latest stable projection.
     * Returns false when no API is set, the subject is blank, a request fails or the sync is superseded.
     */
    suspend fun syncFromServer(subjectId: String): Boolean {
        val api = serverApi ?: return false
        if (subjectId.isBlank()) return false
        val initialAccountId = currentAccountId()
        val key = ownerKey(initialAccountId, subjectId)

        val generation = nextSyncGeneration()
        val dao = journeyDao
        // Without a DAO, one unpaged response is applied directly and nothing is persisted.
        if (dao == null) {
            val dto = try {
                ApiClient.unwrap(api.journeyState(subjectId))
            } catch (_: Throwable) {
                null
            } ?: return false
            if (dto.subjectId != subjectId || !generationIsCurrent(generation, initialAccountId)) return false
            applyServerProjection(dto, subjectId)
            _lastSyncAtMillis.value = System.currentTimeMillis()
            return true
        }

        restoreCachedProjection(dao, initialAccountId, subjectId, key, generation)
        val existing = dao.syncState(key)
        // Without a stored sync state, any projection rows left for this owner are discarded.
        if (existing == null) dao.deleteProjections(key)
        // With no stored state, paging starts from cursor "0".
        var cursor = existing?.cursor ?: "0"

        // The generation is rechecked after every suspension point, so a superseded sync or an
        // account switch stops without applying its result.
        while (generationIsCurrent(generation, initialAccountId)) {
            val dto = try {
                ApiClient.unwrap(api.journeyState(subjectId, cursor, 200))
            } catch (_: Throwable) {
                return false
            }
            if (dto.subjectId != subjectId || !generationIsCurrent(generation, initialAccountId)) return false
            // A recovered page means the stored rows no longer continue from the cursor, so they
            // are cleared before this page is written.
            if (dto.sync.recovered) dao.deleteProjections(key)
            val updatedAt = System.currentTimeMillis()
            // A final page stores its own cursor; earlier pages store the cursor to continue from.
            val persistedCursor = if (dto.sync.complete) dto.sync.cursor else dto.sync.nextCursor
            // Only a final page records the sibling revision; earlier pages store -1.
            val persistedSiblingRevision = if (dto.sync.complete) dto.sync.revision else -1L
            val sync = JourneySyncStateEntity(
                ownerKey = key,
                accountId = initialAccountId,
                subjectId = subjectId,
                cursor = persistedCursor,
                revision = persistedSiblingRevision,
                updatedAtMillis = updatedAt
            )
            dao.applySyncPage(
                state = sync,
                rows = pageRows(dto, key, initialAccountId, subjectId),
                deletedByType = deletedMap(dto)
            )
            // This page stays stored even if the sync is superseded here, and the next sync
            // resumes from its cursor.
            if (!generationIsCurrent(generation, initialAccountId)) return false
            if (dto.sync.complete) break
            // An incomplete page without a next cursor ends the sync as failed.
            cursor = dto.sync.nextCursor ?: return false
        }

        if (!generationIsCurrent(generation, initialAccountId)) return false
        // The projection is read back from storage, not taken from the last page.
        val completedState = readProjection(dao, key, subjectId)
        applyServerProjection(completedState, subjectId)
        if (!generationIsCurrent(generation, initialAccountId)) return false
        _lastSyncAtMillis.value = System.currentTimeMillis()
        return true
    }

    /* 多主体旅程状态的内存事实源。 */

    /**
     * Synchronized so two projections cannot interleave their read of the state with their updates
     * to the remote id sets.
     */
    @Synchronized
    private fun applyServerProjection(journey: JourneyStateDto, subjectId: String) {
        val current = _state.value
        // The id sets are scoped to this subject, so clearing them later leaves other subjects'
        // projected ids in place.
        val oldRemoteOrderIds = current.orders.filter { it.subjectId == subjectId && it.id in remoteOrderIds }.map { it.id }.toSet()
        val oldRemoteSubOrderIds = current.subOrders.filter { it.subjectId == subjectId && it.id in remoteSubOrderIds }.map { it.id }.toSet()
        val oldRemoteEntitlementIds = current.entitlements.filter { it.subjectId == subjectId && it.id in remoteEntitlementIds }.map { it.id }.toSet()
        val oldRemoteInstanceIds = current.instances.filter { it.subjectId == subjectId && it.id in remoteInstanceIds }.map { it.id }.toSet()
        val oldRemoteAcceptanceIds = current.acceptances.filter { it.subjectId == subjectId && it.acceptanceId in remoteAcceptanceIds }.map { it.acceptanceId }.toSet()
        val oldRemoteTaskIds = current.tasks.filter { it.subjectId == subjectId && it.id in remoteTaskIds }.map { it.id }.toSet()
        val oldRemoteExecutionIds = current.executions.filter { it.subjectId == subjectId && it.id in remoteExecutionIds }.map { it.id }.toSet()
        val incomingServerOrderIds = journey.orders.mapNotNull { it.externalOrderId?.takeIf(String::isNotBlank) }.toSet()
        val incomingBackendOrderIds = journey.orders.map { it.orderId }.toSet()
        // Drop this subject's rows that came from the last projection, or that the payload now
        // carries under either its backend id or its external id. Example: a local order "x1" is
        // replaced when an incoming order has externalOrderId "x1", so it is not listed twice.
        val kept = current.orders.filterNot {
            it.subjectId == subjectId &&
                (it.id in remoteOrderIds || it.id in incomingServerOrderIds || it.id in incomingBackendOrderIds)
        }
        // Holds the ids of the orders that survive the filter above. Below, a local child row of
        // this subject stays only if its order id is in this set.
        val removedOrderIds = kept.map { it.id }.toSet()
        // Instances are built first because each order below fills in its pathway, tier,
        // acceptance and version from the first instance with the same order id.
        val instances = journey.instances.map { item ->
            val order = journey.orders.firstOrNull { it.orderId == item.orderId }
            PackageInstance(
                id = item.instanceId,
                orderId = item.orderId,
                subjectId = item.subjectId.ifBlank { subjectId },
                packageId = item.packageId,
                packageName = order?.packageName.orEmpty(),
                pathwayId = item.pathwayId.ifBlank { order?.pathwayId.orEmpty() },
                status = item.status,
                acceptanceId = item.acceptanceId,
                instanceVersion = item.version,
                acceptedAtMillis = parseServerMillis(journey.acceptances.find { it.acceptanceId == item.acceptanceId }?.acceptedAt),
                startsAtMillis = parseServerMillis(item.startsAt),
                endsAtMillis = parseServerMillis(item.endsAt),
                planSource = "Purchased",
            )
        }
        val serverOrders = journey.orders.map { order ->
            val instance = instances.firstOrNull { it.orderId == order.orderId }
            // totalMoney.amount wins over totalFen when it is present. An unknown status becomes
            // Unknown, and the raw text is kept in orderStatusKey. Payer and recipient fall back
            // to the order's subject and then to the projected subject. instanceVersion is "1.0"
            // when no instance matches.
            JourneyOrder(
                id = order.orderId,
                subjectId = order.subjectId.ifBlank { subjectId },
                packageId = order.packageId,
                packageName = order.packageName,
                pathwayId = order.pathwayId.ifBlank { instance?.pathwayId.orEmpty() },
                pathwayName = instance?.pathwayName.orEmpty(),
                tierName = instance?.tierName.orEmpty(),
                totalFen = order.totalMoney?.amount ?: order.totalFen,
                status = when (order.status) {
                    "awaiting_payment" -> JourneyOrderStatus.AwaitingPayment
                    "paid" -> JourneyOrderStatus.Paid
                    "cancelled" -> JourneyOrderStatus.Cancelled
                    else -> JourneyOrderStatus.Unknown
                },
                statusRaw = order.status,
                paymentStatusRaw = order.paymentStatus,
                updatedAtMillis = parseServerMillis(order.updatedAt),
                cancelledAtMillis = parseServerMillis(order.cancelledAt),
                createdAtMillis = parseServerMillis(order.createdAt),
                paidAtMillis = parseServerMillis(order.paidAt),
                acceptanceId = instance?.acceptanceId.orEmpty(),
                instanceVersion = instance?.instanceVersion ?: "1.0",
                instanceId = instance?.id,
                paymentChannel = order.paymentChannel.ifBlank { "服务端记录" },
                lines = order.lines.map {
                    CheckoutLine(
                        id = it.id,
                        name = it.name,
                        kind = it.kind,
                        seller = it.seller,
                        priceFen = it.priceFen,
                        selected = it.priceFen > 0,
                    )
                },
                payerSubjectId = order.payerSubjectId.ifBlank { order.subjectId.ifBlank { subjectId } },
                recipientSubjectId = order.recipientSubjectId.ifBlank { order.subjectId.ifBlank { subjectId } },
                recipientName = order.recipientName,
                shipTo = order.shipTo?.let {
                    ShipTo(
                        addressId = it.addressId,
                        label = it.label,
                        receiver = it.receiver,
                        phone = it.phone,
                        region = it.region,
                        detail = it.detail,
                        proxyName = it.proxyName,
                        proxyPhone = it.proxyPhone,
                        proxyRelation = it.proxyRelation,
                    )
                },
            )
        }
        // Server orders come first, so firstOrNull lookups by id find the server copy before any
        // kept local one.
        val orders = serverOrders + kept
        // Only sub-orders whose order is in this payload are projected. The others are dropped.
        val subOrders = journey.subOrders.filter { it.orderId in incomingBackendOrderIds }.map { sub ->
            val order = serverOrders.firstOrNull { it.id == sub.orderId }
            // Both "partial" and "refunding" payment map to Refunding. Both "applied" and
            // "pending" refund map to Applied. Unmapped values become Unknown, with the raw text
            // in the matching key field.
            SubOrder(
                id = sub.subOrderId,
                title = listOfNotNull(order?.packageName?.takeIf(String::isNotBlank), sub.seller.takeIf(String::isNotBlank)).joinToString(" · "),
                seller = sub.seller,
                amountFen = sub.amountFen,
                paymentStatus = when (sub.paymentStatus) {
                    "paid" -> PaymentStatus.Paid
                    "refunded" -> PaymentStatus.Refunded
                    "unpaid" -> PaymentStatus.Unpaid
                    "partial" -> PaymentStatus.Refunding
                    "refunding" -> PaymentStatus.Refunding
                    else -> PaymentStatus.Unknown
                },
                paymentStatusRaw = sub.paymentStatus,
                fulfillmentStatus = when (sub.fulfillmentStatus) {
                    "pending" -> FulfillmentStatus.Pending
                    "shipped" -> FulfillmentStatus.Shipped
                    "activated" -> FulfillmentStatus.Activated
                    "delivered" -> FulfillmentStatus.Delivered
                    else -> FulfillmentStatus.Unknown
                },
                fulfillmentStatusRaw = sub.fulfillmentStatus,
                refundStatus = when (sub.refundStatus) {
                    "none" -> RefundStatus.None
                    "applied" -> RefundStatus.Applied
                    "pending" -> RefundStatus.Applied
                    "partial" -> RefundStatus.Partial
                    "done" -> RefundStatus.Done
                    "refunded" -> RefundStatus.Done
                    else -> RefundStatus.Unknown
                },
                refundStatusRaw = sub.refundStatus,
                orderId = sub.orderId,
                packageId = order?.packageId,
                subjectId = order?.subjectId,
                kind = sub.kind,
                createdAtMillis = parseServerMillis(sub.createdAt),
            )
        } + current.subOrders.filter {
            // Other subjects are untouched. A local row of this subject stays only if it was never
            // projected and it has no order or its order survived.
            it.subjectId != subjectId ||
                (it.id !in remoteSubOrderIds && (it.orderId == null || it.orderId in removedOrderIds))
        }
        val keptInstances = current.instances.filterNot {
            // An instance of this subject is dropped if it was projected before, or if it names an
            // order that did not survive. An instance with a blank orderId is kept.
            it.subjectId == subjectId && (it.id in remoteInstanceIds || (it.orderId.isNotBlank() && it.orderId !in removedOrderIds))
        }
        val removedInstanceIds = keptInstances.map { it.id }.toSet()
        val finalInstances = instances + keptInstances
        // When planInstanceId is blank, the first instance of the same order is used.
        // createdAtMillis is the order's paid time, or 0 when the order is absent or unpaid.
        val entitlements = journey.entitlements.map { item ->
            Entitlement(
                id = item.entitlementId,
                name = item.name,
                provider = providerOf(item.kind),
                total = item.total,
                used = item.used,
                validUntil = item.validUntil.orEmpty(),
                activation = when (item.activation) {
                    "pending_info" -> EntitlementActivation.PendingInfo
                    "pending_schedule" -> EntitlementActivation.PendingSchedule
                    "pending_review" -> EntitlementActivation.PendingReview
                    "pending_device" -> EntitlementActivation.PendingDevice
                    "paused" -> EntitlementActivation.Paused
                    "active" -> EntitlementActivation.Active
                    "claimed" -> EntitlementActivation.Claimed
                    else -> EntitlementActivation.Unknown
                },
                activationRaw = item.activation,
                instanceId = item.planInstanceId.ifBlank { journey.instances.firstOrNull { it.orderId == item.orderId }?.instanceId },
                orderId = item.orderId,
                kind = item.kind,
                subjectId = item.subjectId.ifBlank { subjectId },
                createdAtMillis = serverOrders.firstOrNull { it.id == item.orderId }?.paidAtMillis ?: 0,
            )
        } + current.entitlements.filter {
            it.subjectId != subjectId ||
                (it.id !in remoteEntitlementIds &&
                    (it.orderId == null || it.orderId in removedOrderIds) &&
                    (it.instanceId == null || it.instanceId in removedInstanceIds))
        }
        val acceptances = journey.acceptances.map { acceptance ->
            val order = serverOrders.firstOrNull { it.id == acceptance.orderId }
            // The snapshot total is used only when it is above 0. Otherwise the order total is
            // used, and 0 if there is no order.
            PlanAcceptance(
                acceptanceId = acceptance.acceptanceId,
                instanceId = journey.instances.firstOrNull { it.acceptanceId == acceptance.acceptanceId }?.instanceId.orEmpty(),
                orderId = acceptance.orderId,
                subjectId = acceptance.subjectId.ifBlank { subjectId },
                version = acceptance.version,
                packageId = acceptance.packageId,
                packageName = acceptance.snapshot.packageName.ifBlank { order?.packageName.orEmpty() },
                tierName = order?.tierName.orEmpty(),
                pathwayId = order?.pathwayId.orEmpty(),
                pathwayName = order?.pathwayName.orEmpty(),
                totalFen = acceptance.snapshot.totalFen.takeIf { it > 0 } ?: order?.totalFen ?: 0,
                acceptedAtMillis = parseServerMillis(acceptance.acceptedAt),
                acceptedBy = acceptance.acceptedBy.ifBlank { "本人" },
            )
        } + current.acceptances.filter {
            it.subjectId != subjectId ||
                (it.acceptanceId !in remoteAcceptanceIds && (it.orderId.isNullOrBlank() || it.orderId in removedOrderIds))
        }
        // 每个任务取时间最晚的一条执行记录（创建与执行时间取较大者），同一时刻保留先出现的一条。
        val projectedExecutions = journey.executions
            .groupBy { it.taskId }
            .mapValues { (_, items) ->
                items.maxByOrNull { maxOf(parseServerMillis(it.createdAt), parseServerMillis(it.executedAt)) }
            }
        val serverTasks = journey.tasks.map { task ->
            val instance = instances.firstOrNull { it.id == task.instanceId }
            val projectedExecution = projectedExecutions[task.taskId]
            val status = when (task.status) {
                "blocked" -> TaskStatus.Blocked
                "waiting" -> TaskStatus.Waiting
                "done" -> TaskStatus.Done
                "skipped" -> TaskStatus.Skipped
                "todo" -> TaskStatus.Todo
                else -> TaskStatus.Unknown
            }
            // Any execution for the task marks it SelfReported, even a reversal. An unrecognised
            // status wins over the execution note and flags the task as pending verification.
            Task(
                id = task.taskId,
                subjectId = task.subjectId.ifBlank { subjectId },
                title = task.title,
                required = task.required,
                basis = task.detail,
                status = status,
                statusRaw = task.status,
                source = if (projectedExecution == null) null else TaskSource.SelfReported,
                origin = task.source,
                evidenceNote = when {
                    status == TaskStatus.Unknown -> "状态待确认（${task.status}）"
                    projectedExecution != null -> projectedExecution.note?.takeIf(String::isNotBlank)
                    else -> null
                },
                packageInstanceId = task.instanceId.takeIf(String::isNotBlank),
                orderId = instance?.orderId,
                scheduledDate = task.scheduledDate.takeIf(String::isNotBlank),
                executedAtMillis = projectedExecution?.let { parseServerMillis(it.executedAt) },
                domain = domainOf(task.domain),
                acceptanceId = instance?.acceptanceId,
                planVersion = instance?.instanceVersion,
                readonly = status == TaskStatus.Unknown,
                migrationNote = if (status == TaskStatus.Unknown) "未识别服务端状态，已保留原值并暂停操作" else null,
            )
        }
        val keptTasks = current.tasks.filter {
            // A local task stays unless it was projected before or points at an instance that did
            // not survive. Tasks with no instance always stay.
            it.subjectId != subjectId || (it.id !in remoteTaskIds && !(it.packageInstanceId != null && it.packageInstanceId !in removedInstanceIds))
        }
        val removedTaskIds = (serverTasks + keptTasks).map { it.id }.toSet()
        val tasks = serverTasks + keptTasks
        // packageInstanceId is looked up through the merged task list, so executions of kept local
        // tasks resolve too. It is empty when no task matches. switchedOn is true only for a
        // "done" entry that is not a reversal.
        val executions = journey.executions.map { item ->
            TaskExecution(
                id = item.executionId,
                taskId = item.taskId,
                packageInstanceId = tasks.firstOrNull { it.id == item.taskId }?.packageInstanceId.orEmpty(),
                subjectId = item.subjectId.ifBlank { subjectId },
                done = item.status == "done" && item.operationType != "reversal",
                reason = item.note?.takeIf { it.isNotBlank() },
                atMillis = parseServerMillis(item.executedAt),
                source = "self_reported",
                operationType = item.operationType,
                reversesExecutionId = item.reversesExecutionId,
                actorId = item.actorId,
                requestId = item.requestId,
                createdAtMillis = parseServerMillis(item.createdAt),
            )
        } + current.executions.filter {
            // This subject's executions whose task is no longer in the merged list are dropped
            // together with that task.
            !(it.subjectId == subjectId && (it.id in remoteExecutionIds || it.taskId !in removedTaskIds))
        }

        // The old remote ids are cleared only after every filter above has read them. Only this
        // subject's old ids are cleared, so ids projected for other subjects stay tracked. Then
        // every incoming id is added for the next projection.
        remoteOrderIds.removeAll(oldRemoteOrderIds)
        remoteSubOrderIds.removeAll(oldRemoteSubOrderIds)
        remoteEntitlementIds.removeAll(oldRemoteEntitlementIds)
        remoteInstanceIds.removeAll(oldRemoteInstanceIds)
        remoteAcceptanceIds.removeAll(oldRemoteAcceptanceIds)
        remoteTaskIds.removeAll(oldRemoteTaskIds)
        remoteExecutionIds.removeAll(oldRemoteExecutionIds)
        remoteOrderIds += journey.orders.map { it.orderId }
        remoteSubOrderIds += journey.subOrders.map { it.subOrderId }
        remoteEntitlementIds += journey.entitlements.map { it.entitlementId }
        remoteInstanceIds += journey.instances.map { it.instanceId }
        remoteAcceptanceIds += journey.acceptances.map { it.acceptanceId }
        remoteTaskIds += journey.tasks.map { it.taskId }
        remoteExecutionIds += journey.executions.map { it.executionId }

        // All collections are swapped in one patch so observers never see orders without their
        // sub-orders.
        patch {
            it.copy(
                orders = orders,
                subOrders = subOrders,
                instances = finalInstances,
                entitlements = entitlements,
                tasks = tasks,
                executions = executions,
                acceptances = acceptances,
            )
        }
    }

    /**
     * Does nothing until serverScope is set. The subject defaults to the current session.
     */
    fun requestServerSync(subjectId: String = SubjectSession.currentId.value) {
        val scope = serverScope ?: return
        scope.launch { syncServerState(subjectId) }
    }

    private fun enqueueTaskExecution(task: Task, payload: ExecuteTaskRequest, operationId: String) {
        val scope = serverScope ?: return
        // Only tasks whose id starts with "pt-" are sent to the server. Others return without
        // error.
        if (!task.id.startsWith("pt-")) return
        // The account and the timestamp are captured at enqueue time, so an account switch or a
        // delay before the coroutine runs does not change them.
        val accountId = currentAccountId()
        val runId = System.currentTimeMillis()
        scope.launch {
            executeTaskOnServer(
                operationId = operationId,
                accountId = accountId,
                request = payload,
                task = task,
                now = runId,
            )
        }
    }

    internal suspend fun flushTaskOutbox() {
        val api = serverApi ?: return
        val dao = journeyDao ?: return
        // Only one flush runs at a time; a concurrent caller returns at once instead of waiting.
        if (!outboxFlushing.compareAndSet(false, true)) return
        val accountId = currentAccountId()
        val affectedSubjects = linkedSetOf<String>()
        try {
            dao.activeOutbox(accountId).forEach { entry ->
                if (currentAccountId() != accountId) return@forEach
                // Skip the entry unless exactly one row was marked sending.
                val leased = dao.markOutboxSending(entry.operationId, System.currentTimeMillis()) == 1
                if (!leased) return@forEach
                val request = runCatching { gson.fromJson(entry.requestJson, ExecuteTaskRequest::class.java) }.getOrNull()
                // Unreadable JSON, or a request whose subject or execution id differs from the
                // entry, is marked as a conflict and not retried.
                if (request == null || request.subjectId != entry.subjectId || request.executionId != entry.operationId) {
                    dao.markOutboxConflict(entry.operationId, "待传请求内容或主体不一致", System.currentTimeMillis())
                    return@forEach
                }
                try {
                    val response = api.executeJourneyTask(entry.taskId, request, entry.operationId)
                    ApiClient.unwrap(response)
                    dao.deleteOutbox(entry.operationId)
                    affectedSubjects += entry.subjectId
                } catch (t: Throwable) {
                    val code = (t as? ApiError)?.code
                    // Unknown errors, server errors, throttling and empty replies stay queued for a retry.
                    val recoverable = code == null || code.startsWith("HTTP_5") || code == "HTTP_429" || code.startsWith("EMPTY_")
                    val message = (t as? ApiError)?.message ?: t.message ?: "网络请求失败"
                    if (recoverable) {
                        dao.markOutboxPending(entry.operationId, message, System.currentTimeMillis())
                    } else {
                        dao.markOutboxConflict(entry.operationId, "$code: $message", System.currentTimeMillis())
                    }
                }
            }
        } finally {
            // Cleared even when the loop throws, so later flushes are not blocked.
            outboxFlushing.set(false)
        }
        // Each subject syncs once, after the flag is released, and only if the account is
        // unchanged; sync failures are ignored.
        affectedSubjects.forEach { subject ->
            if (currentAccountId() == accountId) runCatching { syncFromServer(subject) }
        }
    }

    private fun parseServerMillis(raw: String?): Long {
        // Null, blank or unparseable input all yield 0L, never an exception.
        if (raw.isNullOrBlank()) return 0L
        // Formats are tried in order: full ISO instant, then a bare ISO date taken as local
        // midnight in the system zone, then "yyyy-MM-dd HH:mm" read in the CHINA locale.
        return runCatching { java.time.Instant.parse(raw).toEpochMilli() }
            .recoverCatching {
                java.time.LocalDate.parse(raw).atStartOfDay(java.time.ZoneId.systemDefault())
                    .toInstant().toEpochMilli()
            }
            .recoverCatching {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
                    .parse(raw)?.time
            }
            .getOrNull() ?: 0L
    }

    /**
     * Any unrecognised kind falls back to the general service-team label.
     */
    private fun providerOf(kind: String): String = when (kind) {
        "opc" -> "安禾在线支持"
        "clinical" -> "安禾医疗"
        "review" -> "安禾中医师"
        else -> "平台服务团队"
    }

    /**
     * Input is trimmed and upper-cased, so " b" maps to Domain.B; any other letter gives null.
     */
    private fun domainOf(raw: String): Domain? = when (raw.trim().uppercase()) {
        "B" -> Domain.B
        "E" -> Domain.E
        "H" -> Domain.H
        "D" -> Domain.D
        else -> null
    }

    // 重置为鼻炎症状管理的初始目标、建档、证据与个案，其余状态清空。
    @Synchronized
    fun resetForRhinitis(subjectId: String, subjectName: String = "本人") {
        val now = System.currentTimeMillis()
        // Today's date uses the device's default time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        val starter = listOf(
            EvidenceItem("ev-rh1", subjectId, Domain.H, "鼻炎症状评分", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "每日记录鼻塞/流涕/喷嚏/鼻痒；关注不等于确诊，不足 3 天不判定"),
            EvidenceItem("ev-rh2", subjectId, Domain.E, "诱因与环境", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "记录过敏原、室内湿度、通风与卧室环境"),
            EvidenceItem("ev-rh3", subjectId, Domain.B, "既往诊断", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "未上传病历；是否过敏性鼻炎以医疗机构诊断为准"),
            EvidenceItem("ev-rh4", subjectId, Domain.B, "当前用药", null, null, EvidenceStatus.Unknown, EvidenceSource.SelfReported, EvidenceConfidence.SelfReported, today, "鼻用糖皮质激素/抗组胺须医师评估；平台不启动或调整处方"),
        )
        // Builds a fresh JourneyState, so any field not set here goes back to its default.
        patch {
            JourneyState(
                goals = listOf(GoalSelection(subjectId, "goal-rhinitis-01", "鼻炎症状管理", "rhinitis", now)),
                onboarding = listOf(OnboardingRecord(subjectId, starter.size, now)),
                evidence = starter,
                cases = listOf(
                    JourneyCase(
                        id = "case-$subjectId",
                        subjectId = subjectId,
                        subjectName = subjectName,
                        goal = "鼻炎症状管理",
                        pathwayId = "rhinitis",
                        stage = "启动执行",
                        status = "active",
                        waiting = "",
                        nextAction = "完成今日鼻炎任务",
                        updatedAtMillis = now,
                    )
                ),
                seeded = true,
            )
        }
    }

    @Synchronized
    fun selectGoal(subjectId: String, subjectName: String, goalId: String, title: String, pathwayId: String) {
        val now = System.currentTimeMillis()
        // The new goal is put first and the subject's earlier goal is dropped, so each subject
        // keeps at most one goal.
        patch { state ->
            val goals = listOf(GoalSelection(subjectId, goalId, title, pathwayId, now)) +
                state.goals.filterNot { it.subjectId == subjectId }
            // The case id is derived from the subject, giving one case per subject.
            val caseId = "case-$subjectId"
            val current = state.cases.find { it.id == caseId }
            val cases = listOf(
                JourneyCase(
                    id = caseId,
                    subjectId = subjectId,
                    subjectName = subjectName,
                    goal = title,
                    pathwayId = pathwayId,
                    stage = current?.stage?.ifBlank { "资料准备" } ?: "资料准备",
                    status = "active",
                    waiting = current?.waiting.orEmpty(),
                    nextAction = if (isOnboarded(state, subjectId)) "查看方案" else "完成建档与知情同意",
                    updatedAtMillis = now,
                )
            ) + state.cases.filterNot { it.id == caseId }
            state.copy(goals = goals, cases = cases)
        }
    }

    fun goalFor(subjectId: String): GoalSelection? =
        _state.value.goals.firstOrNull { it.subjectId == subjectId }

    @Synchronized
    fun clearGoal(subjectId: String) {
        // Onboarding and evidence are kept; only the goal and the case are removed.
        patch { state ->
            state.copy(
                goals = state.goals.filterNot { it.subjectId == subjectId },
                cases = state.cases.filterNot { it.id == "case-$subjectId" },
            )
        }
    }

    @Synchronized
    fun completeOnboarding(subjectId: String, evidence: List<EvidenceItem>) {
        val now = System.currentTimeMillis()
        // The goal's pathway is used only when no evidence is passed in.
        val pathwayId = _state.value.goals.firstOrNull { it.subjectId == subjectId }?.pathwayId
        // Every item is re-stamped with this subjectId, even ones built for another subject.
        val items = evidence.ifEmpty { TheoryRegistry.unknownEvidence(pathwayId, subjectId) }.map { it.copy(subjectId = subjectId) }
        patch { state ->
            val onboarding = listOf(OnboardingRecord(subjectId, items.size, now)) +
                state.onboarding.filterNot { it.subjectId == subjectId }
            // Updates the subject's existing cases only; if there is none, no case is created.
            val cases = state.cases.map {
                if (it.subjectId != subjectId) it
                else it.copy(stage = "资料准备", nextAction = "查看方案", updatedAtMillis = now)
            }
            state.copy(
                onboarding = onboarding,
                evidence = items + state.evidence.filterNot { it.subjectId == subjectId },
                cases = cases,
            )
        }
    }

    fun evidenceFor(subjectId: String): List<EvidenceItem> =
        _state.value.evidence.filter { it.subjectId == subjectId }

    fun isOnboarded(subjectId: String): Boolean =
        isOnboarded(_state.value, subjectId)

    private fun isOnboarded(state: JourneyState, subjectId: String): Boolean =
        state.onboarding.any { it.subjectId == subjectId }

    fun onboardingRecord(subjectId: String): OnboardingRecord? =
        _state.value.onboarding.firstOrNull { it.subjectId == subjectId }

    fun caseFor(subjectId: String): JourneyCase? =
        _state.value.cases.firstOrNull { it.subjectId == subjectId }

    /** Package checkout: one order plus one sub-order per seller. A repeated call for the same unpaid package within
     *  2 s returns the existing order. A purchase made for another family member is written to the access log. */
    @Synchronized
    fun createOrder(
        subjectId: String,
        draft: CheckoutDraft,
        payerSubjectId: String,
        recipientSubjectId: String,
        recipientName: String,
        shipTo: ShipTo?,
    ): JourneyOrder {
        // A repeat within 2000 ms reuses the order. One created at 10000 is returned for a call at
        // 11999, but a call at 12000 makes a new order. Paid or cancelled orders are never reused.
        val now = System.currentTimeMillis()
        _state.value.orders.find {
            it.subjectId == subjectId && it.packageId == draft.packageId &&
                it.status == JourneyOrderStatus.AwaitingPayment && now - it.createdAtMillis < 2000L
        }?.let { return it }
        val orderId = "ord-$now"
        // The order keeps every required or selected line, even excluded ones. Only the sub-orders
        // below drop excluded lines.
        val order = JourneyOrder(
            orderId, subjectId, draft.packageId, draft.packageName, draft.pathwayId, draft.pathwayName,
            draft.tierName, draft.totalFen, JourneyOrderStatus.AwaitingPayment,
            createdAtMillis = now,
            lines = draft.lines.filter { it.required || it.selected },
            payerSubjectId = payerSubjectId,
            recipientSubjectId = recipientSubjectId,
            recipientName = recipientName,
            shipTo = shipTo,
        )
        // One sub-order per seller holding that seller's chosen, non-excluded lines.
        val subs = draft.sellers.mapIndexed { idx, seller ->
            val subLines = draft.lines.filter {
                (it.required || it.selected) && !it.excluded && it.seller == seller
            }
            // Every seller in draft.sellers gets a sub-order, even with no matching lines; then
            // amountFen is 0 and kinds is empty. A line at 1200 fen with quantity 2 adds 2400.
            SubOrder(
                id = "sub-$orderId-$idx", title = "${draft.packageName} · $seller",
                seller = seller, amountFen = subLines.sumOf { it.priceFen * it.quantity },
                paymentStatus = PaymentStatus.Unpaid, fulfillmentStatus = FulfillmentStatus.Pending,
                refundStatus = RefundStatus.None, orderId = orderId, packageId = draft.packageId,
                subjectId = subjectId, kind = subLines.map { it.kind }.distinct().joinToString(","),
                shipTo = shipTo, createdAtMillis = now,
            )
        }
        // Newest orders and sub-orders go first. Every case of this subject moves to the payment
        // stage, not only one tied to this package.
        patch { state ->
            state.copy(
                cases = state.cases.map {
                    if (it.subjectId == subjectId) it.copy(
                        stage = "支付确认", nextAction = "完成支付",
                        updatedAtMillis = now,
                    ) else it
                },
                orders = listOf(order) + state.orders,
                subOrders = subs + state.subOrders,
            )
        }
        // Logged only when a recipient is given and differs from the payer. A blank recipientName
        // falls back to the id.
        if (recipientSubjectId.isNotBlank() && recipientSubjectId != payerSubjectId) {
            AccessLogStore.log(
                "家属代购", recipientSubjectId, recipientName.ifBlank { recipientSubjectId },
                "代购下单：${draft.packageName}（${draft.tierName}）",
                "付款人 $payerSubjectId · 使用人 $recipientSubjectId",
                "已获代购付款授权；售后归付款人",
            )
        }
        return order
    }

    /** Mall order, split into one sub-order per seller.
     *  A care-plan restock ([planName] non-blank) labels the entry as "方案补给 · X"; a plain 商城 purchase
     *  (planName blank) is labelled "商城订单". */
    @Synchronized
    fun createMerchOrder(
        subjectId: String,
        lines: List<CheckoutLine>,
        planPathwayId: String = "",
        planName: String = "",
        shipTo: ShipTo? = null,
    ): JourneyOrder? {
        // An empty cart creates nothing and returns null.
        if (lines.isEmpty()) return null
        val now = System.currentTimeMillis()
        val orderId = "ord-merch-$now"
        val isPlan = planName.isNotBlank()
        val orderTitle = if (isPlan) "方案补给 · $planName" else "商城订单"
        // Lines of 500 fen × 3 and 1000 fen × 1 give a total of 2500 fen.
        val total = lines.sumOf { it.priceFen * it.quantity }
        val order = JourneyOrder(
            orderId, subjectId, "merch-mall", orderTitle, planPathwayId, planName,
            if (isPlan) "方案组件/耗材" else "普通商品", total, JourneyOrderStatus.AwaitingPayment,
            createdAtMillis = now,
            lines = lines,
            shipTo = shipTo,
        )
        // 分账: one sub-order per seller holding that seller's lines.
        val subs = lines.groupBy { it.seller }.entries.mapIndexed { idx, (seller, subLines) ->
            val isTea = subLines.all { it.kind == "tea" }
            SubOrder(
                id = "sub-$orderId-$idx", title = if (isTea) "凉茶定制 · 药事履约" else "商城订单 · $seller",
                seller = seller, amountFen = subLines.sumOf { it.priceFen * it.quantity },
                paymentStatus = PaymentStatus.Unpaid, fulfillmentStatus = FulfillmentStatus.Pending,
                refundStatus = RefundStatus.None, orderId = orderId, packageId = "merch-mall",
                subjectId = subjectId, kind = if (isTea) "tea" else "product",
                createdAtMillis = now,
            )
        }
        patch { state ->
            state.copy(orders = listOf(order) + state.orders, subOrders = subs + state.subOrders)
        }
        return order
    }

    fun order(orderId: String) = _state.value.orders.find { it.id == orderId }

    /** Settle a merch order: mark the order and its sub-orders paid, with fulfilment pending.
     *  Idempotent for an already paid order; null if missing or cancelled. */
    @Synchronized
    fun payMerchOrder(orderId: String): JourneyOrder? {
        val order = _state.value.orders.find { it.id == orderId } ?: return null
        // Cancelled is checked first, so a cancelled order can never become paid.
        if (order.status == JourneyOrderStatus.Cancelled) return null
        // An already paid order returns unchanged, so paidAtMillis keeps the first payment time.
        if (order.status == JourneyOrderStatus.Paid) return order
        val now = System.currentTimeMillis()
        val paid = order.copy(status = JourneyOrderStatus.Paid, paidAtMillis = now)
        patch { state ->
            state.copy(
                orders = state.orders.map { if (it.id == orderId) paid else it },
                subOrders = state.subOrders.map {
                    // Fulfilment is reset to Pending for every sub-order of this order.
                    if (it.orderId == orderId) it.copy(
                        paymentStatus = PaymentStatus.Paid,
                        fulfillmentStatus = FulfillmentStatus.Pending,
                    )
                    else it
                },
            )
        }
        return paid
    }

    /** Link a local merch order to the server order it was placed as: the local order takes the
     *  server's status and payment time; an unknown id changes nothing. */
    @Synchronized
    fun attachServerOrder(localOrderId: String, server: com.vellenex.app.api.OrderDto) {
        patch { state ->
            state.copy(orders = state.orders.map {
                if (it.id != localOrderId) it else it.copy(
                    status = when (server.status) {
                        "paid" -> JourneyOrderStatus.Paid
                        "cancelled" -> JourneyOrderStatus.Cancelled
                        else -> it.status
                    },
                    statusRaw = server.status,
                    paidAtMillis = if (server.paidAt.isNullOrBlank()) it.paidAtMillis else parseServerMillis(server.paidAt),
                )
            })
        }
    }

    @Synchronized
    fun cancelOrder(orderId: String) {
        patch { state ->
            state.copy(orders = state.orders.map {
                // Only an order still awaiting payment is cancelled. A paid order or unknown id
                // leaves the state unchanged, and sub-orders are not touched.
                if (it.id == orderId && it.status == JourneyOrderStatus.AwaitingPayment) it.copy(status = JourneyOrderStatus.Cancelled) else it
            })
        }
    }

    @Synchronized
    fun signDelivery(subOrderId: String, signedByName: String) {
        // Minute precision in the device zone.
        val now = Instant.ofEpochMilli(System.currentTimeMillis())
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        patch { state ->
            state.copy(subOrders = state.subOrders.map {
                // No status check: a repeat call overwrites deliveredAt and signedBy, and an
                // unknown id changes nothing.
                if (it.id == subOrderId) it.copy(fulfillmentStatus = FulfillmentStatus.Delivered, signedAt = now, signedByName = signedByName) else it
            })
        }
    }

    /** Fill (or correct) the user's own self-reported value on an 自报 evidence item.
     *  Only the owner may report (caller passes their subjectId) and it stays SelfReported,
     *  never upgraded to an expert "实测". Blank input is ignored. */
    @Synchronized
    fun submitSelfReport(subjectId: String, evidenceId: String, value: String): Boolean {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return false
        // The item must belong to the caller's subjectId; otherwise nothing is written.
        val item = _state.value.evidence.find { it.id == evidenceId && it.subjectId == subjectId } ?: return false
        if (item.source != EvidenceSource.SelfReported) return false
        // ISO yyyy-MM-dd in the device zone.
        val today = LocalDate.now().toString()
        patch { state ->
            state.copy(evidence = state.evidence.map {
                // Stay honestly 自报: answer + Available + 自报 confidence + today's self-report date + 自报 title. The
                // source/confidence stay SelfReported (never upgraded to 实测) and the "自报，未经专业核实" marker is kept.
                if (it.id == evidenceId && it.subjectId == subjectId) it.copy(
                    value = trimmed, status = EvidenceStatus.Available, confidence = EvidenceConfidence.SelfReported,
                    updatedAt = today,
                    note = "自报补资料 · 未经专业核实",
                    confirmedBy = "用户本人（自报，未经专业核实）",
                ) else it
            })
        }
        return true
    }

    /** 以用户自报方式写入结构化资料；同项资料已有非自报来源时不覆盖。 */
@Synchronized
    fun submitStructuredEvidence(subjectId: String, pathwayId: String?, evidenceId: String, value: String): Boolean {
        val clean = value.trim()
        if (clean.isBlank()) return false
        val requirement = TheoryRegistry.theoryFor(pathwayId)
            .requirements
            .firstOrNull { it.id == evidenceId } ?: return false
        // Only the item for this exact evidenceId and subjectId pair counts. A non-self-reported
        // source always wins, and the call returns false without writing.
        val existing = _state.value.evidence.firstOrNull { it.id == evidenceId && it.subjectId == subjectId }
        if (existing != null && existing.source != EvidenceSource.SelfReported) return false
        // Date only, taken from the local clock, with no time part.
        val timestamp = LocalDate.now().toString()
        val updated = (existing ?: EvidenceItem(
            id = evidenceId,
            subjectId = subjectId,
            domain = requirement.domain,
            label = requirement.label,
        )).copy(
            subjectId = subjectId,
            domain = requirement.domain,
            label = requirement.label,
            value = clean,
            status = EvidenceStatus.Available,
            source = EvidenceSource.SelfReported,
            confidence = EvidenceConfidence.SelfReported,
            updatedAt = timestamp,
            note = "\u6765\u6e90\uff1aAI \u52a9\u624b\u7ed3\u6784\u5316\u8865\u8d44\u6599 \u00b7 \u672a\u7ecf\u4e13\u4e1a\u6838\u5b9e",
            confirmedBy = "\u7528\u6237\u672c\u4eba\uff08\u81ea\u62a5\uff0c\u672a\u7ecf\u4e13\u4e1a\u6838\u5b9e\uff09",
        )
        // The new item goes first and replaces every item with the same id and subject, so there
        // is at most one per pair.
        patch { old -> old.copy(evidence = listOf(updated) + old.evidence.filterNot { it.id == evidenceId && it.subjectId == subjectId }) }
        return true
    }

/**
 * 子单退款中（refundStatus=Applied），同订单同商家的有效权益 → Paused；
 * 订单只有一个子单或商家为空时，取同订单全部有效权益。
 */
@Synchronized
    fun markRefundApplied(subOrderId: String) {
        patch { s ->
            val target = s.subOrders.firstOrNull { it.id == subOrderId }
            val orderId = target?.orderId
            val seller = target?.seller.orEmpty()
            // Suppose an order has sub-orders A (seller X) and B (seller Y). Refunding A pauses
            // only X's Active entitlements. If A were alone, or its seller were blank, every
            // Active entitlement on the order would pause.
            val singleSub = s.subOrders.count { it.orderId == orderId } <= 1
            s.copy(
                subOrders = s.subOrders.map { sub ->
                    if (sub.id == subOrderId) sub.copy(paymentStatus = PaymentStatus.Refunding, refundStatus = RefundStatus.Applied)
                    else sub
                },
                entitlements = s.entitlements.map { item ->
                    val sameSeller = singleSub || seller.isBlank() || item.provider == seller
                    // An unknown subOrderId gives a null orderId, so no entitlement matches and
                    // nothing changes.
                    if (!orderId.isNullOrBlank() && item.orderId == orderId && sameSeller &&
                        item.activation == EntitlementActivation.Active
                    ) item.copy(activation = EntitlementActivation.Paused) else item
                },
            )
        }
    }

/**
 * 退款撤销：子单回到 Paid、refundStatus 回 None，被暂停的权益恢复 Active。
 */
@Synchronized
    fun markRefundWithdrawn(subOrderId: String) {
        patch { s ->
            val target = s.subOrders.firstOrNull { it.id == subOrderId }
            val orderId = target?.orderId
            val seller = target?.seller.orEmpty()
            val singleSub = s.subOrders.count { it.orderId == orderId } <= 1
            s.copy(
                subOrders = s.subOrders.map { sub ->
                    if (sub.id == subOrderId) sub.copy(paymentStatus = PaymentStatus.Paid, refundStatus = RefundStatus.None)
                    else sub
                },
                entitlements = s.entitlements.map { item ->
                    val sameSeller = singleSub || seller.isBlank() || item.provider == seller
                    // 绑定的方案实例已不再 active 时，退款撤销不把 Paused 权益翻回 Active，仍保持暂停；
                    // 无 instanceId 的权益照常恢复。
                    val instanceAlive = item.instanceId.isNullOrBlank() ||
                        s.instances.any { it.id == item.instanceId && it.status == "active" }
                    // Only Paused entitlements come back. Those bound to an instance that
                    // closePackageInstance marked "closed" stay paused, because instanceAlive is
                    // false for them.
                    if (!orderId.isNullOrBlank() && item.orderId == orderId && sameSeller &&
                        instanceAlive && item.activation == EntitlementActivation.Paused
                    ) item.copy(activation = EntitlementActivation.Active) else item
                },
            )
        }
    }

/**
 * 关闭方案实例。绑定该实例的有效权益 → Paused，
 * 未完成任务 → 归档只读，不生成新打卡，同主体案件关闭，历史留存。
 * 仅返回是否发生状态变化。
 */
@Synchronized
    fun closePackageInstance(instanceId: String): Boolean {
        // This is set only when an instance that is not yet closed is found. An unknown or
        // already-closed id returns false and leaves the state unchanged, so repeat calls do
        // nothing.
        var changed = false
        val now = System.currentTimeMillis()
        patch { s ->
            val instance = s.instances.firstOrNull { it.id == instanceId && it.status != "closed" } ?: return@patch s
            changed = true
            // The close time is kept in endsAtMillis: a positive endsAtMillis stays, otherwise the
            // current time.
            s.copy(
                instances = s.instances.map { item ->
                    if (item.id == instanceId) item.copy(status = "closed", endsAtMillis = if (item.endsAtMillis > 0) item.endsAtMillis else now)
                    else item
                },
                entitlements = s.entitlements.map { item ->
                    if (item.instanceId == instanceId && item.activation == EntitlementActivation.Active) {
                        item.copy(activation = EntitlementActivation.Paused)
                    } else item
                },
                /* 未完成记录归档只读，不计入新的打卡 */
                tasks = s.tasks.map { record ->
                    if (record.packageInstanceId == instanceId && record.status != TaskStatus.Done) {
                        record.copy(
                            readonly = true,
                            status = if (record.status == TaskStatus.Todo) TaskStatus.Blocked else record.status,
                            evidenceNote = "\u65b9\u6848\u5df2\u7ed3\u675f \u00b7 \u53ea\u8bfb",
                            migrationNote = "\u65b9\u6848\u5df2\u7ed3\u675f \u00b7 \u5386\u53f2\u53ea\u8bfb\uff0c\u4e0d\u751f\u6210\u65b0\u6253\u5361",
                        )
                    } else record
                },
                /* 同主体案件推进到 closed */
                cases = s.cases.map { record ->
                    if (record.subjectId == instance.subjectId) {
                        /**
                         * Every case of the instance's subject is closed, not only one linked to
                         * this instance.
                         */
                        record.copy(
                            stage = "\u9636\u6bb5\u5b8c\u6210",
                            status = "closed",
                            waiting = "\u5269\u4f59\u6743\u76ca\u5904\u7f6e",
                            nextAction = "\u786e\u8ba4\u5269\u4f59\u6b21\u6570\u3001\u9000\u6b3e\u8bf4\u660e\u4e0e\u5386\u53f2\u8bb0\u5f55\u7559\u5b58",
                            updatedAtMillis = now,
                        )
                    } else record
                },
            )
        }
        return changed
    }

/**
 * 到期复盘候选：激活方案自开始起运行满 7 天（周节奏）或满 14 天。
 */
fun reviewDueFor(subjectId: String): List<ReviewDueItem> {
        val now = System.currentTimeMillis()
        val candidates = _state.value.instances.filter { it.subjectId == subjectId && it.status == "active" }
        return candidates.mapNotNull { instance ->
            val anchor = if (instance.startsAtMillis > 0) instance.startsAtMillis else instance.acceptedAtMillis
            // The anchor is startsAtMillis, falling back to acceptedAtMillis. An instance with
            // neither positive is never a candidate.
            if (anchor <= 0) return@mapNotNull null
            // Whole days, rounded down. At 6.9 days this gives 6, which is not yet due on the
            // weekly rule. A clock earlier than the anchor gives a negative value, so nothing is
            // due.
            val days = ((now - anchor) / 86_400_000L).toInt()
            // If the cadence contains this character, the 7-day rule applies; otherwise the rule
            // is 14 days.
            val weekly = instance.reviewCadence.contains("\u5468")
            val due = if (weekly) days >= 7 else days >= 14
            if (!due) return@mapNotNull null
            ReviewDueItem(
                subjectId = subjectId,
                instanceId = instance.id,
                pathwayName = instance.pathwayName.ifBlank { instance.packageName },
                dueLabel = if (weekly) "\u5468\u590d\u76d8\u5230\u671f" else "\u9636\u6bb5\u590d\u76d8\u5230\u671f",
                reason = "\u5df2\u8fd0\u884c\u7ea6 $days \u5929 \u00b7 ${instance.reviewCadence.ifBlank { "\u6309\u8def\u5f84\u8282\u594f" }}",
            )
        }
    }

/**
 * 案件门禁状态：paused / blocked / closed，其余及无案件时为 open。
 */
fun caseGateOf(subjectId: String): String {
        // Only the first case for the subject is checked.
        val case = _state.value.cases.firstOrNull { it.subjectId == subjectId } ?: return "open"
        // The branches are checked in order, so a case that fits several takes the first. For
        // example, a "closed" status whose waiting text contains a blocking marker reports
        // "blocked".
        return when {
            case.status == "paused" || case.status.contains("pause") -> "paused"
            case.status == "blocked" || case.waiting.contains("\u51b2\u7a81") || case.waiting.contains("\u5c31\u533b\u63d0\u9192") -> "blocked"
            case.status == "closed" || case.status == "completed" -> "closed"
            else -> "open"
        }
    }

    /*
     * 单一事实源：可观察的内存状态 + 核心业务动作（案例闸门、订单支付激活、代购认领）。
     */

    @Synchronized
    fun setCaseGate(subjectId: String, gate: String) {
        val now = System.currentTimeMillis()
        patch { s ->
            s.copy(cases = s.cases.map {
                // Only cases of this subject change; any gate other than paused or blocked resets
                // the case to active.
                if (it.subjectId != subjectId) it
                else when (gate) {
                    "paused" -> it.copy(status = "paused", waiting = "阶段暂停", nextAction = "恢复后继续执行", updatedAtMillis = now)
                    "blocked" -> it.copy(status = "blocked", waiting = "阶段受阻", nextAction = "专业评估后恢复", updatedAtMillis = now)
                    else -> it.copy(status = "active", waiting = "", nextAction = "完成今日任务", updatedAtMillis = now)
                }
            })
        }
    }

    // ---- 支付激活：订单 → 已支付 → 权益 → 任务 ----
    /**
     * 支付订单：开通权益、生成今日任务并创建套餐实例。
     * 本人订单直接激活；代购订单进入待认领，由使用人认领后激活。
     */
    @Synchronized
    fun payOrder(orderId: String, hasBoundDevice: Boolean): ActivationResult? =
        activateOrder(orderId, hasBoundDevice, commit = true)

    /**
     * 只读预演激活结果（不写入状态）——供 UI 在确认支付前渲染权益/任务效果。
     * 真实激活由 [payOrder] 完成；两者构造的对象同源。
     */
    @Synchronized
    internal fun previewOrderActivation(orderId: String, hasBoundDevice: Boolean): ActivationResult? =
        activateOrder(orderId, hasBoundDevice, commit = false)

    /** 按订单取已激活结果快照（支付后 UI 回显用；不修改状态）。 */
    fun activationFor(orderId: String): ActivationResult? {
        val snapshot = _state.value
        // Unlike activateOrder, only Paid orders are returned; everything is read from one
        // snapshot.
        val order = snapshot.orders.firstOrNull { it.id == orderId && it.status == JourneyOrderStatus.Paid } ?: return null
        val instance = snapshot.instances.firstOrNull { it.orderId == orderId } ?: return null
        return ActivationResult(
            order,
            instance,
            snapshot.entitlements.filter { it.orderId == orderId },
            todayTasks(order.subjectId).filter { it.orderId == orderId },
            snapshot.subOrders.filter { it.orderId == orderId },
        )
    }

    private fun activateOrder(orderId: String, hasBoundDevice: Boolean, commit: Boolean): ActivationResult? {
        val snapshot = _state.value
        val order = snapshot.orders.firstOrNull { it.id == orderId } ?: return null
        // Mall orders return null from both payOrder and the preview.
        if (order.packageId == "merch-mall") return null // 商品订单不走套餐激活
        val isProxy = ProxyClaim.isProxy(order)

        // 幂等重入：已支付则直接回显
        if (order.status == JourneyOrderStatus.Paid) {
            // A Paid order with no instance yields null rather than a partial result.
            val instance = snapshot.instances.firstOrNull { it.orderId == orderId } ?: return null
            return ActivationResult(
                order,
                instance,
                snapshot.entitlements.filter { it.orderId == orderId },
                todayTasks(order.subjectId).filter { it.orderId == orderId },
                snapshot.subOrders.filter { it.orderId == orderId },
            )
        }
        // 提交时，同主体同路径的自用计划先升级为已购
        if (commit && snapshot.instances.any { it.subjectId == order.subjectId && it.pathwayId == order.pathwayId && it.status == "active" && it.planSource == "SelfPlan" }) {
            // Runs before the limit guard, which re-reads _state.value instead of snapshot so the
            // upgraded plan is seen; preview skips the upgrade, and SelfPlan instances never block
            // either way.
            upgradeSelfPlan(order.subjectId, order.pathwayId, "Purchased", "购买套餐升级")
        }
        // 同主体同路径只允许一条 active/awaiting_claim 实例（限购守卫）；自用计划（SelfPlan）不阻塞。
        val blocking = _state.value.instances.any { it.subjectId == order.subjectId && it.pathwayId == order.pathwayId && it.planSource != "SelfPlan" && (it.status == "active" || it.status == "awaiting_claim") }
        // At most one active or awaiting_claim instance per subject and pathway; a second purchase
        // returns null and writes nothing.
        if (blocking) return null

        val now = System.currentTimeMillis()
        // Account and instance ids come from the same millisecond, so acc-<now> always pairs with
        // pi-<now>.
        val accountId = "acc-$now"
        val instanceId = "pi-$now"
        val durationDays = durationDaysOf(order)
        val activation = PlanAcceptance(
            accountId,
            instanceId,
            orderId,
            order.subjectId,
            order.instanceVersion,
            order.packageId,
            order.packageName,
            order.tierName,
            order.pathwayId,
            order.pathwayName,
            order.totalFen,
            order.lines.map { AcceptedComponent(it.name, it.kind, it.seller, it.priceFen, it.required, it.selectedSkuName, it.excluded) },
            now,
            if (isProxy) "使用人本人认领" else "本人"
        )
        val instance = PackageInstance(
            id = instanceId,
            orderId = orderId,
            subjectId = order.subjectId,
            packageId = order.packageId,
            packageName = order.packageName,
            pathwayId = order.pathwayId,
            pathwayName = order.pathwayName,
            tierName = order.tierName,
            status = if (isProxy) "awaiting_claim" else "active", // 代购待认领，使用人认领后激活
            planSource = "",
            reviewCadence = reviewCadenceOf(order),
            acceptanceId = accountId,
            instanceVersion = order.instanceVersion,
            startsAtMillis = now,
            acceptedAtMillis = now,
            endsAtMillis = now + durationDays * 24L * 3600 * 1000,
        )
        val paidOrder = order.copy(status = JourneyOrderStatus.Paid, paidAtMillis = now, acceptanceId = accountId, instanceId = instanceId)
        // 本订单明细标记已支付；含服务/任务/数据项的非代购明细直接交付，其余待交付。
        val paidSubs = snapshot.subOrders.map {
            // kind is a comma-separated list; a null kind counts as empty and stays Pending, as do
            // all proxy lines.
            if (it.orderId != orderId) it else it.copy(
                paymentStatus = PaymentStatus.Paid,
                fulfillmentStatus = if ((it.kind ?: "").split(",").any { k -> k == "service" || k == "task" || k == "data" } && !isProxy) FulfillmentStatus.Activated else FulfillmentStatus.Pending,
            )
        }
        // Uses the same end time as the instance: a 30-day package adds 30 × 86,400,000 =
        // 2,592,000,000 ms to now.
        var entitlements = buildEntitlements(paidOrder, instance, hasBoundDevice, now + durationDays * 24L * 3600 * 1000)
        if (isProxy) entitlements = entitlements.map { it.copy(activation = EntitlementActivation.Claimed) }
        // 代购待认领：认领前不产出路径任务；本人订单照常生成。
        val tasks = if (isProxy) emptyList() else buildTasks(paidOrder, instance, hasBoundDevice, todayIso())
        // With commit = false the same objects are built and returned, but state is left
        // untouched.
        if (commit) {
            patch { s ->
                s.copy(
                    orders = s.orders.map { if (it.id == orderId) paidOrder else it },
                    subOrders = paidSubs,
                    instances = listOf(instance) + s.instances,
                    entitlements = entitlements + s.entitlements,
                    tasks = tasks + s.tasks,
                    acceptances = listOf(activation) + s.acceptances,
                    // 案例切换呈现态：代购=等待使用人，本人=启动执行。
                    cases = s.cases.map {
                        if (it.subjectId != order.subjectId) it
                        else {
                            // 已有目标名则沿用，没有才退化用套餐名。
                            val subject = it.goal.ifBlank { paidOrder.packageName }
                            it.copy(
                                goal = subject,
                                pathwayId = paidOrder.pathwayId,
                                stage = if (isProxy) ProxyClaim.caseStage() else "启动执行",
                                status = if (isProxy) "waiting" else "active",
                                waiting = if (isProxy) ProxyClaim.caseWaiting() else "",
                                nextAction = if (isProxy) ProxyClaim.caseNextAction() else "完成今日任务",
                                updatedAtMillis = now,
                            )
                        }
                    },
                )
            }
        }
        return ActivationResult(paidOrder, instance, entitlements, tasks, paidSubs.filter { it.orderId == orderId })
    }

    // ---- 代购认领 ----
    /**
     * 使用人认领代购订单：把 awaiting_claim 的实例激活，并生成权益与路径任务。
     * 只有订单的 recipientSubjectId 可认领。
     * 成功返回 true；订单不存在/非代购/归属不符/无待认领实例 → false。
     */
    @Synchronized
    fun claimProxyOrder(orderId: String, bySubjectId: String, hasBoundDevice: Boolean): Boolean {
        val snapshot = _state.value
        val order = snapshot.orders.firstOrNull { it.id == orderId } ?: return false
        if (!ProxyClaim.isProxy(order)) return false // 只有代购订单需要认领
        if (order.recipientSubjectId != bySubjectId) return false // 归属守卫：仅使用人可认领
        // Only an awaiting_claim instance qualifies, so a second claim of the same order returns
        // false.
        val instance = snapshot.instances.firstOrNull { it.orderId == orderId && it.status == "awaiting_claim" } ?: return false
        val now = System.currentTimeMillis()
        // The start and the end time restart at claim time, so the full duration counts from
        // the claim, not the payment.
        val claimed = instance.copy(status = "active", startsAtMillis = now, acceptedAtMillis = now, endsAtMillis = now + durationDaysOf(order) * 24L * 3600 * 1000)
        val entitlements = buildEntitlements(order, claimed, hasBoundDevice, claimed.endsAtMillis)
        // 认领时才生成路径任务。
        val tasks = buildTasks(order, claimed, hasBoundDevice, todayIso())
        patch { s ->
            claimProxyOrderState(emptyList(), claimed, emptyList(), order, now, s.copy(
                instances = s.instances.map { if (it.id == claimed.id) claimed else it },
                entitlements = entitlements + s.entitlements.filter { it.orderId != order.id },
                tasks = tasks + s.tasks,
                cases = s.cases.map {
                    // Matches cases on the order's subjectId, not on bySubjectId.
                    if (it.subjectId != order.subjectId) it
                    else it.copy(stage = "启动执行", status = "active", waiting = "", nextAction = "完成今日任务", updatedAtMillis = now)
                },
            ))
        }
        return true
    }

    // 认领订单后的状态变换：替换方案实例、合并权益、追加任务、激活子订单并更新病例与验收记录。
    private fun claimProxyOrderState(
        newTasks: List<Task>,
        claimedInstance: PackageInstance,
        claimedEntitlements: List<Entitlement>,
        order: JourneyOrder,
        nowMillis: Long,
        state: JourneyState,
    ): JourneyState {
        val instances = state.instances.map { instance ->
            if (instance.id == claimedInstance.id) claimedInstance else instance
        }
        val entitlements = state.entitlements.map { entitlement ->
            val claimed = claimedEntitlements.firstOrNull { it.id == entitlement.id }
            // 以认领后的权益为准，保留原有的已用次数
            claimed?.copy(used = entitlement.used) ?: entitlement
        }
        // New tasks go before the existing ones. Nothing is deduplicated by id.
        val tasks = newTasks + state.tasks
        val subOrders = state.subOrders.map { subOrder ->
            if (subOrder.orderId == order.id) {
                // `kind` is a comma-separated list. A null kind becomes [""], matches no take
                // kind, and leaves the sub-order unchanged.
                val kinds = subOrder.kind.orEmpty().split(",")
                    .map { it.trim() }
                val hasTakeKind = kinds.any { it == "service" || it == "task" || it == "data" }
                // Only Pending moves to Activated. Any other status is left as it is.
                if (hasTakeKind && subOrder.fulfillmentStatus == FulfillmentStatus.Pending) {
                    subOrder.copy(fulfillmentStatus = FulfillmentStatus.Activated)
                } else {
                    subOrder
                }
            } else {
                subOrder
            }
        }
        // Resets every case of the order's subject, not only those tied to this order.
        // `waiting` is cleared to empty.
        val cases = state.cases.map { jc ->
            if (jc.subjectId == order.subjectId) {
                jc.copy(
                    stage = "启动执行",
                    status = "active",
                    waiting = "",
                    nextAction = "完成今日任务",
                    updatedAtMillis = nowMillis,
                )
            } else {
                jc
            }
        }
        val acceptances = state.acceptances.map { acceptance ->
            if (acceptance.orderId == order.id) {
                acceptance.copy(acceptedBy = "使用人本人", acceptedAtMillis = nowMillis)
            } else {
                acceptance
            }
        }

        return state.copy(
            instances = instances,
            entitlements = entitlements,
            tasks = tasks,
            subOrders = subOrders,
            cases = cases,
            acceptances = acceptances,
        )
    }

    @Synchronized
    fun ensureSelfPlan(subjectId: String, diseaseId: String): String? {
        // Blank ids create nothing and return null.
        if (subjectId.isBlank() || diseaseId.isBlank()) return null
        val current = _state.value

        // 已有同病种自管方案（SelfPlan）→ 直接返回（幂等）
        val existing = current.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                samePathwayId(it.pathwayId, diseaseId)
        }
        if (existing != null) return existing.id

        // 已有同病种其它来源方案 → 不叠加自管，直接返回
        val pending = current.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                samePathwayId(it.pathwayId, diseaseId)
        }
        // The returned id may belong to a non-SelfPlan instance. Callers cannot assume the result
        // is a self plan.
        if (pending != null) return pending.id

        // 新建 SelfPlan 方案实例
        val now = System.currentTimeMillis()
        val pathwayName = pathwayNameOf(diseaseId)
        val instanceId = "pi-self-$diseaseId-$now"
        // The end is 90 days on: 90 × 86,400,000 = 7,776,000,000 ms. The `90L` keeps the product
        // in Long.
        val selfPlan = PackageInstance(
            id = instanceId,
            orderId = "",
            subjectId = subjectId,
            packageId = "self-$diseaseId",
            packageName = "自管方案·$pathwayName",
            pathwayId = diseaseId,
            pathwayName = pathwayName,
            supportLevel = "自管",
            status = "active",
            reviewCadence = "按周复盘",
            instanceVersion = "v1",
            acceptedAtMillis = now,
            startsAtMillis = now,
            endsAtMillis = now + 90L * 24 * 60 * 60 * 1000,
            planSource = "SelfPlan",
        )

        patch { state ->
            state.copy(instances = state.instances + selfPlan)
        }
        return instanceId
    }

    /** 是否存在已生效的自管方案（SelfPlan）；diseaseId 为空时不限病种。 */
    fun hasActiveSelfPlan(subjectId: String, diseaseId: String? = null): Boolean =
        _state.value.instances.any {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                (diseaseId == null || samePathwayId(it.pathwayId, diseaseId))
        }

    /**
     * 自管方案升级：SelfPlan → "DoctorOrder" 或 "Purchased"。
     * Purchased：关闭同病种自管方案；DoctorOrder：方案与其可写任务改为医嘱。
     * 返回被升级的方案实例 id，失败返回 null。
     */
    @Synchronized
    fun upgradeSelfPlan(
        subjectId: String,
        pathwayId: String,
        toSource: String,
        note: String = "",
    ): String? {
        if (subjectId.isBlank() || pathwayId.isBlank()) return null
        if (toSource != "DoctorOrder" && toSource != "Purchased") return null

        val instance = _state.value.instances.firstOrNull {
            it.subjectId == subjectId &&
                it.status == "active" &&
                it.planSource == "SelfPlan" &&
                samePathwayId(it.pathwayId, pathwayId)
        } ?: return null

        val now = System.currentTimeMillis()
        // Falls back to the lookup only when the stored name is blank. The result is used only by
        // the DoctorOrder branch.
        val pathwayName = instance.pathwayName.ifBlank { pathwayNameOf(pathwayId) }

        if (toSource == "Purchased") {
            // Closes every active SelfPlan of this disease, not just `instance`. The id returned
            // is the one found before closing, so it now belongs to a "closed" plan.
            closeSelfPlansForDisease(subjectId, pathwayId)
            return instance.id
        }

        if (toSource == "DoctorOrder") {
            patch { state ->
                val updatedInstances = state.instances.map {
                    if (it.id == instance.id) {
                        it.copy(
                            packageName = "医师确认方案·$pathwayName",
                            supportLevel = "医嘱",
                            reviewCadence = note.ifBlank { "按医师随访" },
                            planSource = "DoctorOrder",
                            acceptedAtMillis = now,
                        )
                    } else it
                }
                val updatedTasks = state.tasks.map { t ->
                    if (t.packageInstanceId == instance.id && t.readonly.not()) {
                        t.copy(
                            origin = "doctor_order",
                            migrationNote = note.ifBlank { "已由医师确认升级 · 自管任务并入医嘱分区" },
                        )
                    } else t
                }
                state.copy(instances = updatedInstances, tasks = updatedTasks)
            }
            return instance.id
        }
        return null
    }

    /**
     * 将该使用人已生效的自管方案按病种批量升级为 DoctorOrder。
     * 返回本次升级实例数。
     */
    @Synchronized
    fun upgradeActiveSelfPlansToDoctorOrder(subjectId: String, note: String = "医师签署后升级"): Int {
        if (subjectId.isBlank()) return 0
        var changed = 0
        val selfInstances = _state.value.instances.filter { inst ->
            inst.subjectId == subjectId && inst.status == "active" && inst.planSource == "SelfPlan"
        }
        val upgradedPathways = selfInstances.map { it.pathwayId }.distinct()
        for (path in upgradedPathways) {
            // Re-enters the same `@Synchronized` monitor, which is allowed. Each call upgrades
            // only the first matching SelfPlan for `path`, so the count is per pathway, not per
            // instance.
            val id = upgradeSelfPlan(subjectId, path, "DoctorOrder", note)
            if (id != null) changed++
        }
        return changed
    }

    /**
     * 关闭同病种的自管方案，其未完成任务转为只读。
     * 返回本次关闭的实例数。
     */
    @Synchronized
    fun closeSelfPlansForDisease(subjectId: String, diseaseId: String): Int {
        if (subjectId.isBlank() || diseaseId.isBlank()) return 0
        var changed = 0
        val now = System.currentTimeMillis()
        patch { state ->
            val updatedInstances = state.instances.map { inst ->
                if (inst.subjectId == subjectId &&
                    samePathwayId(inst.pathwayId, diseaseId) &&
                    inst.planSource == "SelfPlan" &&
                    inst.status == "active"
                ) {
                    // The count is taken inside the `patch` lambda. It covers every matching
                    // active SelfPlan for this subject and disease, not just one.
                    changed++
                    inst.copy(
                        status = "closed",
                        endsAtMillis = if (inst.endsAtMillis > 0) inst.endsAtMillis else now,
                    )
                } else inst
            }
            val updatedTasks = state.tasks.map { t ->
                val inst = state.instances.find { it.id == t.packageInstanceId }
                if (inst != null &&
                    inst.subjectId == subjectId &&
                    samePathwayId(inst.pathwayId, diseaseId) &&
                    inst.planSource == "SelfPlan" &&
                    inst.status == "active" &&
                    t.status != TaskStatus.Done
                ) {
                    t.copy(
                        readonly = true,
                        evidenceNote = "已取消关注 · 只读",
                        migrationNote = "已取消关注 · 自管方案结束，历史只读",
                        status = if (t.status == TaskStatus.Todo) TaskStatus.Blocked else t.status,
                    )
                } else t
            }
            state.copy(instances = updatedInstances, tasks = updatedTasks)
        }
        return changed
    }

    /*
     * JourneyStore — 行程本地存储。
     *
     * 收纳订单、包实例、任务与计划确认记录，并提供按 subject / 日期的查询投影。
     *
     * upsert 语义：凡「确保某天的任务已存在」的调用以确定性 id / 标题去重 —
     * 已存在（含用户改过方式/已完成）则**不**覆盖，避免误重置。
     */

    /** 公卫待办落地：幂等去重后把**只读参考任务**（origin="gongwei"）写入任务表。
     *  去重键 = (subjectId, title, scheduledDate)，避免重进时反复造。
     *  返回真正新增的条数。*/
    @Synchronized
    fun upsertGongweiTasks(titles: List<String>, subjectId: String): Int {
        val today = todayIso()
        var added = 0
        patch { s ->
            val existing = s.tasks
                .filter { it.subjectId == subjectId && it.origin == "gongwei" && it.scheduledDate == today }
                .map { it.title }
                .toSet()
            // Input is only checked against stored titles, so repeated titles within one call each
            // get their own task. The index in the id keeps their ids distinct.
            val clean = titles.map { it.trim() }.filter { it.isNotBlank() && it !in existing }
            val newTasks = clean.mapIndexed { i, title ->
                added++
                Task(
                    id = "gongwei-${subjectId}-${today}-$i-${title.hashCode()}",
                    subjectId = subjectId,
                    title = title,
                    method = WuMethod.Ding,
                    timeWindow = TimeWindow.Any,
                    required = false,
                    durationMin = 0,
                    basis = "公卫待办 · 只读引用，不计入自管必做；不适请走公卫/家医渠道",
                    status = TaskStatus.Todo,
                    origin = "gongwei",
                    packageInstanceId = "gongwei",
                    scheduledDate = today,
                    readonly = true,
                    migrationNote = "公卫待办只读"
                )
            }
            // The state is returned unchanged when nothing is new.
            if (newTasks.isEmpty()) s else s.copy(tasks = s.tasks + newTasks)
        }
        return added
    }

    /** 当日公卫待办只读参考（origin="gongwei"）。*/
    fun gongweiTasksToday(subjectId: String): List<Task> {
        val today = todayIso()
        return _state.value.tasks.filter {
            it.subjectId == subjectId && it.origin == "gongwei" && it.scheduledDate == today
        }
    }

    /** 该 subject 下全部激活（status="active"）的包实例。 */
    fun activeInstances(subjectId: String): List<PackageInstance> =
        _state.value.instances.filter { it.subjectId == subjectId && it.status == "active" }

    fun activeInstanceFor(subjectId: String, pathwayId: String): PackageInstance? =
        _state.value.instances.firstOrNull {
            it.subjectId == subjectId && samePathwayId(it.pathwayId, pathwayId) && it.status == "active"
        }

    /**
     * pathwayId 规范化比较。
     * 除 a == b 外，**两端都非空** 且规范化映射相等（或一方映射到对方原值）才算命中。
     * 空串 / 全空白一律不命中（它不是真实路径）。
     */
    private fun samePathwayId(a: String, b: String): Boolean {
        // Checked first, so two equal strings match even when blank.
        if (a == b) return true
        if (a.isBlank() || b.isBlank()) return false
        val ca = TcmCatalog.pathwayOfDisease(a) ?: a
        val cb = TcmCatalog.pathwayOfDisease(b) ?: b
        // Either side may be a disease id that maps to the other side's raw pathway id.
        return ca == cb || ca == b || cb == a
    }

    /** 按 acceptanceId 读某次确认。 */
    fun acceptanceOf(acceptanceId: String): PlanAcceptance? =
        _state.value.acceptances.firstOrNull { it.acceptanceId == acceptanceId }

    /** 某份包实例最近一次确认。 */
    fun acceptanceForInstance(instanceId: String): PlanAcceptance? =
        _state.value.acceptances.filter { it.instanceId == instanceId }.maxByOrNull { it.acceptedAtMillis }

    /** 今天属于活跃包实例的任务；不含非包任务。 */
    fun todayTasks(subjectId: String): List<Task> {
        val today = todayIso()
        val active = activeInstances(subjectId).map { it.id }.toSet()
        return _state.value.tasks.filter {
            it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in active
        }
    }

    /**
     * 确保「今天」的任务存在（每个处于有效期内的活跃实例一次幂等 upsert）：
     * 按所属疾病从 [taskTemplatesFor] 派生任务清单。
     * 需设备时：有设备→Todo；未绑→Waiting（原因中性，设备不计入自管不完成）。
     * 返回今天属于这些实例的任务条数。
     */
    @Synchronized
    fun ensureTodayTasks(subjectId: String, hasBoundDevice: Boolean): Int {
        val now = System.currentTimeMillis()
        val today = todayIso()
        // The validity range is inclusive at both ends. Instances outside it get no new tasks
        // today.
        val active = activeInstances(subjectId).filter { now in it.startsAtMillis..it.endsAtMillis }
        // Returning early also skips the device healing and the 60-day pruning.
        if (active.isEmpty()) return 0
        // patch returns the new state. The count covers only tasks of the in-window instances.
        return patch { s ->
            val subInsts = s.instances.filter { it.subjectId == subjectId }
            val subInstIds = subInsts.map { it.id }.toSet()
            val existing = s.tasks
                .filter { it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in subInstIds && !it.readonly }
                .toMutableList()
            val existingTitles = existing.map { it.title }.toMutableSet()
            val add = ArrayList<Task>()
            active.forEach { inst ->
                if (existing.any { it.packageInstanceId == inst.id }) return@forEach
                val order = s.orders.firstOrNull { it.id == inst.orderId }
                val diseaseId = TcmCatalog.pathwayOfDisease(inst.pathwayId) ?: inst.pathwayId
                taskTemplatesFor(diseaseId).forEachIndexed { idx, t ->
                    // 同一标题当天只写一次（含其它实例已写入的同名任务）。
                    if (!existingTitles.add(t.title)) return@forEachIndexed
                    val needsWear = t.requiresDevice && !hasBoundDevice
                    // The id is built from the date without dashes, the last six characters of the
                    // instance id, its version and the template index, so instance
                    // "inst-000123abc" at version 2, template 0, gives "tsk-<date>-123abc-v2-0".
                    add += Task(
                        id = "tsk-${today.replace("-", "")}-${inst.id.takeLast(6)}-v${inst.instanceVersion}-$idx",
                        title = t.title, method = t.method, timeWindow = t.window,
                        required = t.required, durationMin = t.durationMin, basis = t.basis,
                        status = if (needsWear) TaskStatus.Waiting else TaskStatus.Todo,
                        evidenceNote = if (needsWear) "等待设备采集；设备原因不计入你的不完成情况。" else null,
                        origin = when (inst.planSource) {
                            "SelfPlan" -> "self_plan"
                            "DoctorOrder" -> "doctor_order"
                            else -> "purchased"
                        },
                        layer = t.layer, domain = t.domain,
                        gapKind = t.gapKind, packageInstanceId = inst.id, orderId = order?.id,
                        scheduledDate = today, requiresDevice = t.requiresDevice,
                        rxItemId = t.rxItemId ?: SteadyPrescriptionRegistry.itemIdForTaskTitle(diseaseId, t.title)
                    )
                }
            }
            // 已存在的 Waiting 设备任务：设备已绑定后即时改回 Todo（不伤已完成）
            val healed = existing.map { e ->
                if (e.status == TaskStatus.Waiting && e.requiresDevice && hasBoundDevice) e.copy(status = TaskStatus.Todo, evidenceNote = null) else e
            }
            // 清除 60 天前的旧任务
            val cutoffIso = isoDate(now - 60L * 24 * 60 * 60 * 1000)
            // 60L keeps the arithmetic in Long, since 5,184,000,000 ms exceeds Int. Dates compare
            // as strings, and tasks with no date are always kept. This pruning covers every
            // subject's tasks.
            val cleared = s.tasks.filterNot {
                val d = it.scheduledDate
                d != null && d < cutoffIso
            }
            // Healed tasks replace their stored copies by id. New tasks are appended after the
            // pruned list.
            val updated = cleared.map { e -> healed.firstOrNull { it.id == e.id } ?: e }
            s.copy(tasks = updated + add)
        }.tasks.count { it.scheduledDate == today && it.packageInstanceId != null && it.packageInstanceId in active.map { i -> i.id } }
    }

    /**
     * 把派生任务追加进任务表：按 id 去重，只收属于本 subjectId 的任务，
     * 不删除任何已存在任务。返回新增条数。
     */
    @Synchronized
    fun ensureDerivedTasks(subjectId: String, tasks: List<Task>): Int {
        if (tasks.isEmpty()) return 0
        var added = 0
        patch { s ->
            val existingIds = s.tasks.map { it.id }.toSet()
            // Tasks for another subject are dropped silently and are not counted.
            val toAdd = tasks.filter { it.id !in existingIds && it.subjectId == subjectId }
            added = toAdd.size
            if (toAdd.isEmpty()) return@patch s
            s.copy(tasks = s.tasks + toAdd)
        }
        return added
    }

    /* 今日任务的状态存储：打卡（完成/跳过原因/补记）、家庭共同执行、降为最小版与自报证据。 */

    /** 打卡：更新任务状态、记录执行并入队上行。返回是否成功。
     *  evidenceQuality: "insufficient"=完成但证据不足，其余按证据充分显示。 */
    @Synchronized
    fun checkIn(
        taskId: String,
        done: Boolean,
        reason: String? = null,
        retro: Boolean = false,
        actual: String? = null,
        evidenceQuality: String? = null,
    ): Boolean {
        val now = System.currentTimeMillis()
        val task = _state.value.tasks.find { it.id == taskId } ?: return false
        // Tasks in Unknown status cannot be checked in, so the call returns false with no
        // execution recorded.
        if (task.status == TaskStatus.Unknown) return false

        // The same id names the local execution and is passed to the upload request, which links
        // the two records.
        val execId = "ex-${UUID.randomUUID()}"
        val execution = TaskExecution(
            id = execId, taskId = taskId,
            packageInstanceId = task.packageInstanceId ?: "",
            // 任务本身无 subjectId 时取所属套餐实例的主体
            subjectId = task.subjectId ?: _state.value.instances.find { it.id == task.packageInstanceId }?.subjectId ?: "",
            done = done, reason = reason, atMillis = now,
            source = "self_reported", retro = retro,
            actual = actual,
            evidenceQuality = evidenceQuality,
            createdAtMillis = now,
        )
        // The execution is put first, so the list stays newest first. The task update and the
        // record go in one patch.
        patch { s ->
            s.copy(
                tasks = s.tasks.map { t ->
                    if (t.id != taskId) t else t.copy(
                        status = if (done) TaskStatus.Done else TaskStatus.Skipped,
                        statusRaw = if (done) "done" else "skipped",
                        source = TaskSource.SelfReported,
                        evidenceNote = when {
                            // Order matters: a skip always shows its reason, and a backfill shows
                            // the backfill note even when an actual amount was given.
                            !done -> "未完成原因：${reason ?: "未填写"}"
                            retro -> "补记：保留真实发生时间与提交时间"
                            actual != null ->
                                "自报完成 · 实际：$actual（${if (evidenceQuality == "insufficient") "证据不足" else "证据充分"}）"
                            else -> "自报完成 · 证据不足（未填写实际剂量）"
                        },
                        executedAtMillis = now,
                    )
                },
                executions = listOf(execution) + s.executions,
            )
        }

        // 完成证据缺口类派生任务（id 含 -gap-）时，为非 B 域补一条自报证据
        if (done && task.id.startsWith("derived-") && task.id.contains("-gap-")) {
            val domain = task.domain
            if (domain != null && domain != Domain.B) {
                // If no subject can be found this stays blank, and addSelfEvidence then writes
                // nothing.
                val subj = execution.subjectId.ifBlank { task.subjectId ?: "" }
                addSelfEvidence(subj, domain, task.title, "已完成自报记录")
            }
        }

        // Upload is queued only after local state has changed. The reason is sent twice: once
        // blank-filled and once as given, which may be null.
        enqueueTaskExecution(
            task,
            ExecuteTaskRequest(
                execution.subjectId, if (done) "done" else "skipped",
                execId, reason ?: "",
                reason, Instant.ofEpochMilli(now).toString(),
            ),
            execId,
        )
        return true
    }

    /** 把任务降为最小版并排到明天；同一最小版已存在时直接返回 true。 */
    @Synchronized
    fun downgradeTomorrow(taskId: String): Boolean {
        val task = _state.value.tasks.find { it.id == taskId } ?: return false
        if (task.scheduledDate == null) return false
        // Tomorrow is taken as now plus 24 hours, e.g. 1,700,000,000,000 ms becomes
        // 1,700,086,400,000 ms, then formatted by isoDate.
        val tomorrow = isoDate(System.currentTimeMillis() + 86_400_000L)
        val minId = "min-${task.id}-$tomorrow"
        // The id carries tomorrow's date, so repeat calls on the same day add no duplicate. A call
        // on a later day builds a different id and adds another task.
        if (_state.value.tasks.any { it.id == minId }) return true
        val minTask = task.copy(
            id = minId, title = "最小版：${task.title}",
            basis = task.basis + "（按你的障碍选择降为最小版，先建立一次完成经验）",
            status = TaskStatus.Todo, source = null, evidenceNote = null,
            scheduledDate = tomorrow, executedAtMillis = null,
        )
        patch { it.copy(tasks = it.tasks + minTask) }
        return true
    }

    /** 家庭共同执行：本任务打卡完成后，把其他主体同日、同标题、必做且未完成的任务改为跳过，不重复计。
      * 返回被跳过的任务数量。 */
    @Synchronized
    fun checkInShared(taskId: String, byName: String): Int {
        val task = _state.value.tasks.find { it.id == taskId } ?: return 0
        // Both methods lock the same object and JVM monitors are reentrant, so this nested call
        // does not deadlock. If the check-in is rejected, no other subject's task is touched.
        if (!checkIn(taskId, true, evidenceQuality = "insufficient")) return 0
        // A task with no scheduled date still stays checked in here; only the family skip step is
        // left out, and 0 is returned.
        val day = task.scheduledDate ?: return 0
        var affected = 0
        patch { s ->
            s.copy(tasks = s.tasks.map { other ->
                if (other.id == taskId) return@map other
                // 其他主体同日同标题、必做且未完成 → 改为 skipped 并注明由谁完成
                if (subjectOfTask(other, s) != subjectOfTask(task, s) && other.required && other.scheduledDate == day &&
                    other.status == TaskStatus.Todo && other.title == task.title) {
                    // Only the counter changes here; the return value is the number of other
                    // subjects' tasks that were switched to skipped.
                    affected++
                    other.copy(status = TaskStatus.Skipped,
                        evidenceNote = "家庭共同执行：已由 $byName 完成，不重复计")
                } else other
            })
        }
        return affected
    }

    // 任务本身无 subjectId 时取所属套餐实例的主体。
    private fun subjectOfTask(task: Task, state: JourneyState): String? =
        task.subjectId ?: state.instances.find { it.id == task.packageInstanceId }?.subjectId

    /** 写入或更新某主体的自报过敏史（B 域证据）。主体或内容为空时返回 false。 */
    @Synchronized
    fun addAllergyRecord(subjectId: String, detail: String): Boolean {
        val trimmed = detail.trim()
        if (subjectId.isBlank() || trimmed.isBlank()) return false
        val today = todayIso()
        patch { s ->
            val existing = s.evidence.find { it.subjectId == subjectId && it.label == "过敏史" }
            // A new item's id ends with the current list size, e.g. 3 items give
            // "ev-allergy-s1-3". An existing item keeps its id.
            val updated = (existing ?: EvidenceItem(
                id = "ev-allergy-$subjectId-${s.evidence.size}", subjectId = subjectId, domain = Domain.B,
                label = "过敏史", status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, updatedAt = today,
            )).copy(
                value = trimmed, status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, updatedAt = today,
                note = "自报补资料 · 未经专业核实",
                confirmedBy = "用户本人（自报，未经专业核实）",
            )
            // A new item is appended; an existing one is replaced in place, so list order is kept.
            val newEvidence = if (existing == null) s.evidence + updated
                              else s.evidence.map { if (it.id == existing.id) updated else it }
            s.copy(evidence = newEvidence)
        }
        return true
    }

    /**
     * 把确认后的化验识别项经 [LabVisionEvidenceMapper.toEvidence] 映射为整份 evidence 列表，
     * 经 [patch] 写回 [JourneyState.evidence]。
     *
     * 主体为空、[items] 为空或没有名称非空的项时不写入，返回 0；否则返回名称非空的项数。
     */
    fun confirmLabVisionItems(subjectId: String, items: List<LabVisionConfirmItem>, requestId: String = ""): Int = synchronized(this) {
        if (subjectId.isBlank() || items.isEmpty()) return 0
        val today = todayIso()
        val inputs = items.map { LabVisionEvidenceMapper.Input(it.name, it.value, it.unit, it.specimenDate, it.needsReview) }
        // The mapper returns the whole evidence list, built from the current one, and that list
        // replaces the stored list.
        val newEvidence = LabVisionEvidenceMapper.toEvidence(subjectId, inputs, today, requestId, _state.value.evidence)
        // This counts input items with non-blank names, not the evidence entries produced. If none
        // have a name, nothing is stored.
        val written = items.count { it.name.isNotBlank() }
        if (written > 0) patch { it.copy(evidence = newEvidence) }
        return written
    }

    /** 写入或更新某主体某域的一条自报证据；B 域或主体为空时不写入。 */
    @Synchronized
    fun addSelfEvidence(subjectId: String, domain: Domain, label: String, value: String) {
        if (domain == Domain.B || subjectId.isBlank()) return
        val today = todayIso()
        patch { s ->
            val existing = s.evidence.find { it.subjectId == subjectId && it.domain == domain && it.label == label }
            val updated = (existing ?: EvidenceItem(
                id = "ev-v6-$subjectId-$domain-${s.evidence.size}", subjectId = subjectId, domain = domain,
                label = label, status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, updatedAt = today,
            )).copy(
                value = value, status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported, updatedAt = today,
                note = "自报补资料 · 未经专业核实",
                confirmedBy = "用户本人（自报，未经专业核实）",
            )
            val newEvidence = if (existing == null) s.evidence + updated
                              else s.evidence.map { if (it.id == existing.id) updated else it }
            s.copy(evidence = newEvidence)
        }
    }

    /** 某主体的执行记录。 */
    fun executionsFor(subjectId: String): List<TaskExecution> =
        _state.value.executions.filter { it.subjectId == subjectId }

    @Synchronized
    fun undoCheckIn(taskId: String) {
        val today = todayIso()
        val task = _state.value.tasks.find { it.id == taskId } ?: return
        // Only a task scheduled for today with a known status can be undone; anything else returns
        // without change.
        if (task.scheduledDate != today || task.status == TaskStatus.Unknown) return
        val now = System.currentTimeMillis()
        // A record whose id appears as some execution's reversesExecutionId has already been
        // undone, so repeated undos walk back through earlier records instead of reversing the
        // same one twice.
        val reversedIds = _state.value.executions.mapNotNull { it.reversesExecutionId }.toSet()
        val lastRecord = _state.value.executions
            .filter { it.taskId == taskId && it.operationType == "record" && it.id !in reversedIds && isoDate(it.atMillis) == today }
            .maxByOrNull { it.atMillis } ?: return
        val opId = "ex-${UUID.randomUUID()}"
        // Falls back to the subject of the task's package instance, then to an empty string if
        // neither is known.
        val subjectId = task.subjectId ?: _state.value.instances.find { it.id == task.packageInstanceId }?.subjectId ?: ""
        val exec = TaskExecution(
            id = opId,
            taskId = taskId,
            packageInstanceId = task.packageInstanceId ?: "",
            subjectId = subjectId,
            retro = false,
            reason = "撤销今日执行",
            atMillis = now,
            operationType = "reversal",
            reversesExecutionId = lastRecord.id,
            createdAtMillis = now,
        )
        patch { s ->
            s.copy(
                executions = listOf(exec) + s.executions,
                tasks = s.tasks.map { t ->
                    if (t.id == taskId) t.copy(status = TaskStatus.Todo, statusRaw = "todo", evidenceNote = "撤销待同步") else t
                },
            )
        }
        // The request carries the reversed execution's id, pairing this undo with that specific
        // record.
        enqueueTaskExecution(task, ExecuteTaskRequest(subjectId, "todo", opId, "撤销今日执行", null, Instant.ofEpochMilli(now).toString(), lastRecord.id), opId)
    }

    fun reviewStats(subjectId: String, days: Int = 7): ReviewStats {
        val todayStr = todayIso()
        // The window includes both ends: with days = 7 it starts six days before today. The range
        // check below compares date strings, which orders correctly only while both sides use the
        // same ISO yyyy-MM-dd form.
        val startStr = isoDate(startOfTodayMillis() - (days - 1) * 86_400_000L)
        val instanceIds = _state.value.instances.filter { it.subjectId == subjectId }.map { it.id }.toSet()
        val tasks = _state.value.tasks.filter {
            it.packageInstanceId in instanceIds && it.scheduledDate != null && it.scheduledDate!! >= startStr && it.scheduledDate!! <= todayStr
        }
        val required = tasks.filter { it.required }
        val optional = tasks.filter { !it.required }
        val requiredDone = required.count { it.status == TaskStatus.Done }
        val requiredSkipped = required.count { it.status == TaskStatus.Skipped }
        return ReviewStats(
            windowLabel = "$startStr ~ $todayStr（近 $days 天）",
            windowStart = startStr,
            windowEnd = todayStr,
            requiredTotal = required.size,
            requiredDone = requiredDone,
            requiredSkipped = requiredSkipped,
            optionalTotal = optional.size,
            optionalDone = optional.count { it.status == TaskStatus.Done },
            executionRate = if (required.isEmpty()) 0.0 else requiredDone.toDouble() / required.size,
        )
    }

    @Synchronized
    fun recordKnowledgeRead(subjectId: String, articleId: String, title: String, entrySource: String) {
        if (subjectId.isBlank() || articleId.isBlank()) return
        val now = System.currentTimeMillis()
        patch { s ->
            val next = s.knowledgeReads.filterNot { it.subjectId == subjectId && it.articleId == articleId }
            val source = entrySource.ifBlank { "科普中心" }
            s.copy(knowledgeReads = (listOf(KnowledgeRead(subjectId, articleId, title, source, now)) + next).take(50))
        }
    }

    fun latestKnowledgeRead(subjectId: String): KnowledgeRead? =
        _state.value.knowledgeReads.filter { it.subjectId == subjectId }.maxByOrNull { it.atMillis }

    @Synchronized
    fun recordReviewIntent(subjectId: String, pathwayId: String, key: String, label: String) {
        val now = System.currentTimeMillis()
        patch { s ->
            val instances = when (key) {
                "end" -> s.instances.map { instance ->
                    if (instance.subjectId == subjectId && instance.pathwayId == pathwayId && instance.status == "active") {
                        instance.copy(status = "completed")
                    } else {
                        instance
                    }
                }
                "pause" -> s.instances.map { instance ->
                    if (instance.subjectId == subjectId && instance.pathwayId == pathwayId && instance.status == "active") {
                        instance.copy(status = "paused")
                    } else {
                        instance
                    }
                }
                else -> s.instances
            }
            val cases = s.cases.map { c ->
                if (c.subjectId == subjectId) {
                    c.copy(
                        stage = when (key) {
                            "maintain" -> "维持跟踪"
                            "supplement" -> "基线观察"
                            "pause" -> c.stage.ifBlank { "调整观察" }
                            "end" -> "阶段完成"
                            else -> "调整观察"
                        },
                        status = when (key) {
                            "end" -> "completed"
                            "pause" -> "paused"
                            else -> c.status
                        },
                        waiting = if (key == "adjust" || key == "simplify") "专业人员确认" else "",
                        nextAction = when (key) {
                            "maintain" -> "进入下一观察窗口"
                            "supplement" -> "补齐基线资料"
                            "simplify" -> "等待方案简化确认"
                            "referral" -> "转专业判断"
                            "pause" -> "阶段暂停（≤7 天）"
                            "end" -> "输出阶段总结"
                            "adjust" -> "等待新版本确认"
                            else -> label
                        },
                        updatedAtMillis = now,
                    )
                } else c
            }
            s.copy(
                cases = cases,
                instances = instances,
                reviewIntents = (listOf(ReviewIntent("ri-$now", subjectId, key, label, now)) + s.reviewIntents),
            )
        }
    }

    fun planChangeFor(subjectId: String, pathwayId: String? = null): PlanChange? =
        _state.value.planChanges
            .filter { it.subjectId == subjectId && (pathwayId == null || it.pathwayId == pathwayId) }
            .maxByOrNull { it.version }

    /* 内存态 store：写操作经 patch 原子更新状态。 */

    // ── 调整候选 ────────────────────────────────────
    @Synchronized
    fun createPlanChange(subjectId: String, pathwayId: String, items: List<String>, reason: String): PlanChange {
        val now = System.currentTimeMillis()
        // Versions count per subject and pathway. With v1 and v2 already present, this gives 3;
        // the first change for a pair is 1.
        val version = _state.value.planChanges.filter { it.subjectId == subjectId && it.pathwayId == pathwayId }
            .maxOfOrNull { it.version }?.plus(1) ?: 1
        // With no active instance, packageInstanceId stays empty, and acceptPlanChange then falls
        // back to looking up the instance by subject and pathway.
        val active = _state.value.instances.firstOrNull { it.subjectId == subjectId && it.pathwayId == pathwayId && it.status == "active" }
        val pc = PlanChange(
            id = "pc-${now}", subjectId = subjectId, caseId = "case-$subjectId", pathwayId = pathwayId,
            packageInstanceId = active?.id ?: "", version = version, status = PlanChangeStatus.Candidate,
            items = items, reason = reason, createdAtMillis = now,
        )
        // The new change is put at the front, so the list runs newest first.
        patch { s ->
            s.copy(
                planChanges = listOf(pc) + s.planChanges,
                cases = s.cases.map { c ->
                    if (c.subjectId == subjectId) c.copy(stage = "调整观察", waiting = "专业人员确认",
                        nextAction = "调整候选 v$version 待提交专业审核", updatedAtMillis = now) else c
                },
            )
        }
        return pc
    }

    /** 候选 → 提交专业审核 */
    @Synchronized
    fun submitPlanChange(id: String): Boolean {
        // This is set only after the status check passes. An unknown id or a wrong status returns
        // false and hands back the state unchanged.
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Candidate) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map { if (it.id == id) it.copy(status = PlanChangeStatus.UnderReview) else it },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(waiting = "专业人员确认", nextAction = "调整方案 v${pc.version} 待专业审核", updatedAtMillis = now) else c
                },
            )
        }
        return done
    }

    /** 被驳回后重新提交（状态 → 专业审核中） */
    @Synchronized
    fun resubmitPlanChange(id: String): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Rejected) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map {
                    // The old rejection note is cleared so that it does not show during the new
                    // review.
                    if (it.id == id) it.copy(status = PlanChangeStatus.UnderReview, reviewNote = "") else it
                },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(waiting = "专业人员确认", nextAction = "调整方案 v${pc.version} 重新提交审核", updatedAtMillis = now) else c
                },
            )
        }
        return done
    }

    /** 专业审核决定：通过 → 等待用户接受；驳回 → 退回 */
    @Synchronized
    fun reviewPlanChange(id: String, approved: Boolean, note: String = ""): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.UnderReview) return@patch s
            done = true
            s.copy(
                planChanges = s.planChanges.map {
                    if (it.id == id) it.copy(
                        status = if (approved) PlanChangeStatus.Approved else PlanChangeStatus.Rejected,
                        reviewNote = note, reviewedAtMillis = now,
                    ) else it
                },
                cases = s.cases.map { c ->
                    if (c.subjectId == pc.subjectId) c.copy(
                        waiting = if (approved) "用户接受" else "",
                        nextAction = if (approved) "专业已通过，等待用户接受 v${pc.version}" else "调整方案 v${pc.version} 已退回${if (note.isNotBlank()) "：$note" else ""}",
                        updatedAtMillis = now,
                    ) else c
                },
            )
        }
        return done
    }

    /**
     * 用户接受已通过的调整：
     *  ①包实例切版本 ②涉及实例中今日未完成的任务移除，其余未完成任务标「属上一版方案 · 只读」
     *  ③记接受 ④同 subject+pathway 的旧 accepted 置 superseded。
     */
    @Synchronized
    fun acceptPlanChange(id: String): Boolean {
        var done = false
        val now = System.currentTimeMillis()
        patch { s ->
            val pc = s.planChanges.firstOrNull { it.id == id } ?: return@patch s
            if (pc.status != PlanChangeStatus.Approved) return@patch s
            done = true

            // 优先 packageInstanceId；找不到则退回「同 subject+pathway 的 active 实例」
            val inst = s.instances.firstOrNull { it.id == pc.packageInstanceId }
                ?: s.instances.firstOrNull { it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.status == "active" }
            val versionTag = "v${pc.version}"
            val acceptanceId = "acc-pc-$now"

            // With no instance, no acceptance record is written, yet the change still becomes
            // Accepted.
            val acceptance = inst?.let {
                PlanAcceptance(
                    acceptanceId = acceptanceId, instanceId = it.id, orderId = it.orderId,
                    subjectId = pc.subjectId, version = versionTag,
                    packageId = it.packageId, packageName = it.packageName,
                    tierName = it.tierName,
                    pathwayId = it.pathwayId, pathwayName = it.pathwayName,
                    components = emptyList(), acceptedAtMillis = now, acceptedBy = "本人（复盘调整接受·不支付）",
                )
            }

            // The instance's version and last acceptance id point at the same acceptance as the
            // record above.
            val newInstances = s.instances.map {
                if (inst != null && it.id == inst.id) it.copy(
                    instanceVersion = versionTag,
                    acceptanceId = acceptanceId,
                ) else it
            }

            val todayIso = todayIso()
            val newTasks = s.tasks.mapNotNull { t ->
                val own = inst != null && t.packageInstanceId == inst.id
                // 同 subject+pathway 的任一实例下的任务
                val sameSubject = inst != null && s.instances.any {
                    it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.id == t.packageInstanceId
                }
                if ((own || sameSubject) && !t.readonly && t.status != TaskStatus.Done) {
                    // This is a plain string comparison with todayIso(), so scheduledDate must use
                    // the same format to be removed.
                    if (t.scheduledDate == todayIso) null // 今日任务移除
                    else t.copy(
                        migrationNote = "属上一版方案 · 只读",
                        readonly = true,
                        evidenceNote = "属上一版方案（$versionTag 已生效），不可打卡",
                        status = if (t.status == TaskStatus.Todo) TaskStatus.Blocked else t.status,
                    )
                } else t
            }

            val newCases = s.cases.map { c ->
                if (c.subjectId == pc.subjectId) c.copy(
                    stage = "调整观察", waiting = "", updatedAtMillis = now,
                    nextAction = "新版本 $versionTag 已生效",
                ) else c
            }

            // 当前 approved 置 accepted；同 subject+pathway 的旧 accepted 置 superseded
            val newPlanChanges = s.planChanges.map {
                // The current id is checked first. The second branch reads statuses from before
                // this update, so it hits only older accepted changes. That leaves a single
                // Accepted change per subject and pathway.
                when {
                    it.id == id -> it.copy(status = PlanChangeStatus.Accepted, acceptedAtMillis = now)
                    it.subjectId == pc.subjectId && it.pathwayId == pc.pathwayId && it.status == PlanChangeStatus.Accepted ->
                        it.copy(status = PlanChangeStatus.Superseded)
                    else -> it
                }
            }

            s.copy(
                instances = newInstances,
                tasks = newTasks,
                cases = newCases,
                planChanges = newPlanChanges,
                acceptances = listOfNotNull(acceptance) + s.acceptances,
            )
        }
        return done
    }

    /* 旅程店：集中持有并读取 JourneyState。 */

    // -- 服务包权益 -------------------------------------------------------

    private fun buildEntitlements(
        order: JourneyOrder,
        instance: PackageInstance,
        deviceBound: Boolean,
        endsAtMs: Long,
    ): List<Entitlement> {
        // One timestamp and one expiry date are shared by every entitlement built for this order.
        val now = System.currentTimeMillis()
        val nm = isoDate(endsAtMs)
        val out = mutableListOf<Entitlement>()
        // idx counts excluded lines too, so entitlement ids follow each line's position in the
        // full order.
        order.lines.forEachIndexed { idx, ln ->
            if (ln.excluded) return@forEachIndexed
            when (ln.kind) {
                "clinical" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "clinical", 1, EntitlementActivation.PendingInfo,
                    "合作医疗机构 · 待资料齐后判断适宜性",
                )
                "data" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "data", 1,
                    if (deviceBound) EntitlementActivation.Active else EntitlementActivation.PendingDevice,
                    if (deviceBound) "设备管理 · 已接入" else "设备管理 · 待绑定设备",
                )
                "product" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "product", 1,
                    if (ln.status == ItemStatus.Waiting) EntitlementActivation.PendingInfo else EntitlementActivation.Active,
                    "安和服务台 · 待发货",
                )
                else -> {
                    val name = ln.name
                    when {
                        // Order matters: a 任务包 name yields no entitlement even if it also names a
                        // service, and an OPC name is matched before 复盘 so it gets both
                        // entitlements.
                        name.contains("任务包") -> { /* 不产生权益 */ }
                        name.contains("OPC") -> {
                            out += entitlementOf(
                                order, nm, instance, now, idx.toString(), ln,
                                "opc", 0, EntitlementActivation.Active, "平台服务团队 · 待分配 OPC",
                            )
                            // A line naming both OPC and 复盘 gets a second entitlement whose id
                            // ends in "r", so the two ids stay distinct; entitlementOf gives it
                            // the 季度复盘 title because of that suffix.
                            if (name.contains("复盘")) {
                                out += entitlementOf(
                                    order, nm, instance, now, idx.toString() + "r", ln,
                                    "review", serviceTotalOf(name), EntitlementActivation.Active,
                                    "平台服务团队 · 陈晓",
                                )
                            }
                        }
                        // Checked before 复盘, so a 条件评审 line that also names 复盘 becomes a single
                        // gate entitlement.
                        name.contains("条件评审") -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "gate", 1, EntitlementActivation.Active, "医学 / 服务双人复核",
                        )
                        name.contains("复盘") -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "review", serviceTotalOf(name), EntitlementActivation.Active, "平台服务团队 · 陈晓",
                        )
                        else -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "service", serviceTotalOf(name), EntitlementActivation.Active, "平台服务团队",
                        )
                    }
                }
            }
        }
        return out
    }

    /**
     * The provider argument goes to activationNote; the provider field always comes from the
     * line's seller.
     */
    private fun entitlementOf(
        order: JourneyOrder,
        nm: String,
        instance: PackageInstance,
        now: Long,
        idSuffix: String,
        ln: CheckoutLine,
        kind: String,
        serviceTotal: Int,
        activation: EntitlementActivation,
        provider: String,
    ): Entitlement = Entitlement(
        id = "en-${order.id}-$idSuffix",
        name = if (idSuffix.endsWith("r")) "季度复盘（${ln.name}）" else ln.name,
        provider = ln.seller,
        total = serviceTotal,
        used = 0,
        validUntil = nm,
        activation = activation,
        instanceId = instance.id,
        orderId = order.id,
        kind = kind,
        subjectId = order.subjectId,
        createdAtMillis = now,
    )

    // -- 任务生成 -------------------------------------------------------------

    private fun buildTasks(
        order: JourneyOrder,
        instance: PackageInstance,
        deviceBound: Boolean,
        nowDate: String,
    ): List<Task> {
        // Templates whose title exactly matches a task already listed today for this subject are
        // skipped.
        val normalizedExistingTitles = todayTasks(order.subjectId).map { it.title }.toSet()
        // kind is a comma-separated list, and a null kind matches nothing.
        val productOrder = _state.value.subOrders.firstOrNull { it.orderId == order.id && ((it.kind ?: "").split(",").any { k -> k.trim() == "product" }) }
        val hasDelivered = productOrder != null && (productOrder.fulfillmentStatus == FulfillmentStatus.Delivered || productOrder.fulfillmentStatus == FulfillmentStatus.Activated)
        // A blank acceptanceId becomes null; a blank instanceVersion falls back to "v1".
        val schemeVersion = instance.acceptanceId.let { if (it.isBlank()) null else it }
        val planVersion = instance.instanceVersion.let { if (it.isBlank()) "v1" else it }
        val case = _state.value.cases.firstOrNull { it.subjectId == order.subjectId }
        // 当前疗程阶段（来自 case.stage），作为处方阶段闸门的基准。
        val currentRx = SteadyStages.rxStageOf(case?.stage) ?: SteadyPrescriptionRegistry.RxStage.Start
        // Indexes are taken after filtering, so task ids and routeBehaviorId number the remaining
        // templates, not their place in the template list.
        return taskTemplatesFor(order.pathwayId)
            .filter { t -> !normalizedExistingTitles.contains(t.title) }
            .mapIndexed { idx, t ->
                val deviceBlocked = t.requiresDevice && !deviceBound
                // Without a product sub-order there is nothing to wait for, so delivery never
                // blocks.
                val deliveryBlocked = t.requiresDelivery && productOrder != null && !hasDelivered
                // 处方阶段闸门：条目所属阶段晚于当前阶段 → 等待。
                val item = t.rxItemId?.let { SteadyPrescriptionRegistry.itemById(it) }
                // Relies on RxStage declaration order running from early to late stages.
                val rxStageBlocked = item != null && item.stage.ordinal > currentRx.ordinal
                val waiting = deviceBlocked || deliveryBlocked || rxStageBlocked
                val subjectBlock = PrescriptionGate.evaluateTask(t.rxItemId)
                val subjectBlocked = t.rxItemId != null && !subjectBlock.executable
                Task(
                    id = "tsk-${nowDate.replace("-", "")}-${instance.id.takeLast(6)}-$idx",
                    title = t.title,
                    method = t.method,
                    timeWindow = t.window,
                    required = t.required,
                    durationMin = t.durationMin,
                    basis = t.basis,
                    status = when {
                        // A prescription block outranks every waiting cause; such a task is
                        // Blocked, not Waiting.
                        subjectBlocked -> TaskStatus.Blocked
                        waiting -> TaskStatus.Waiting
                        else -> TaskStatus.Todo
                    },
                    evidenceNote = when {
                        // 处方闸门拦截优先于其它等待原因。
                        subjectBlocked -> subjectBlock.reason
                        rxStageBlocked -> "属「${item?.stage?.label}」阶段条目 · 当前「${currentRx.label}」，到阶段后再启动"
                        deliveryBlocked -> when (productOrder?.fulfillmentStatus) {
                            FulfillmentStatus.Shipped -> "商品在途（${productOrder?.title ?: ""}）· 签收后自动解锁，不计入不完成情况"
                            else -> "待发货（${productOrder?.title ?: ""}）· 发货并签收后自动解锁，不计入不完成情况"
                        }
                        deviceBlocked -> "等待设备采集；设备原因不计入你的不完成情况。"
                        schemeVersion == null -> "未绑定方案版本"
                        else -> null
                    },
                    gapKind = t.gapKind,
                    packageInstanceId = instance.id,
                    orderId = order.id,
                    scheduledDate = nowDate,
                    dependsOnSubOrderId = if (t.requiresDelivery && productOrder != null) productOrder.id else null,
                    layer = t.layer,
                    domain = t.domain,
                    requiresDevice = t.requiresDevice,
                    rxItemId = t.rxItemId,
                    acceptanceId = schemeVersion,
                    planVersion = planVersion,
                    templateId = "tt-${order.pathwayId}-$idx",
                )
            }
    }

    // -- 工具 --------------------------------------------------------------

    private fun serviceTotalOf(name: String): Int {
        // The first "N次" count wins, so "12 次复盘" gives 12; digits too large for an Int give 1.
        val m = Regex("(\\d+)\\s*次").find(name)
        if (m != null) return m.groupValues[1].toIntOrNull() ?: 1
        // 全程 counts as 12 only when no explicit count is present.
        if (name.contains("全程")) return 12
        return 1
    }

    private fun reviewCadenceOf(order: JourneyOrder): String = when {
        // 银 is checked first, so a name containing both 银 and 金 gets the monthly cadence.
        order.packageName.contains("银") -> "月度复盘 + 每 3 个月阶段条件评审"
        order.pathwayId == "sleep" && order.packageName.contains("金") -> "每周复盘 + 医师随诊节点"
        else -> "季度复盘（每 3 个月 1 次阶段评审）"
    }

    private fun durationDaysOf(order: JourneyOrder): Int {
        val text = order.packageName + order.lines.joinToString(" ") { it.name }
        // The package name comes first in the text, so its week count beats any line's; "12周"
        // gives 84 days.
        val week = Regex("(\\d+)\\s*周").find(text)?.groupValues?.get(1)?.toIntOrNull()
        if (week != null) return week * 7
        if (order.packageName.contains("银")) return 90
        if (order.packageName.contains("金")) return 112
        return 90
    }

    /** 化验视觉识别结果的确认项。 */
    data class LabVisionConfirmItem(
        val name: String,
        val value: String?,
        val unit: String? = null,
        val specimenDate: String? = null,
        val needsReview: Boolean = false,
    )
}

// =============================================================================
// 旅程层读模型（Reads）
// =============================================================================

data class TimelineRow(
    val subId: String,
    val time: String,
    val kind: String,
    val body: String,
    val status: String, // Paid / Pending / Failed / Refunded / Canceled / Excluded / Scheduled
    val orderId: String,
    val instanceId: String?,
    val theoryRef: Map<String, String>?,
)

data class VisitRow(
    val visitId: String,
    val `when`: String,
    val seller: String,
    val visitedAt: String, // yyyy-MM-dd
    val completionStatus: String,
    val caseTimelineDelta: String,
    val assetDelta: String,
)

data class FulfillmentRow(
    val subId: String,
    val title: String,
    val typeTag: String, // 交付物 / 线下服务 / 随包附赠
    val statusTag: String, // 履约状态 / 订阅 / 附赠
    val detail: String,
)

data class AssetSummary(
    val assetId: String,
    val name: String,
    val categoryTag: String, // 报告 / 数据 / 元数据 / 丧失主体资产
    val detail: String,
)

