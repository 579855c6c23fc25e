package com.vellenex.app.data.journey

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.JourneyStateDto
import com.vellenex.app.core.account.LocalAccountScope
import com.vellenex.app.domain.VellenexDatabase
import com.google.gson.Gson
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
    @Volatile private var journeyDao: JourneyDao? = null
    private val gson: Gson = Gson()

    private val remoteOrderIds: MutableSet<String> = linkedSetOf()
    private val remoteSubOrderIds: MutableSet<String> = linkedSetOf()
    private val remoteEntitlementIds: MutableSet<String> = linkedSetOf()
    private val remoteInstanceIds: MutableSet<String> = linkedSetOf()
    private val remoteAcceptanceIds: MutableSet<String> = linkedSetOf()
    private val remoteTaskIds: MutableSet<String> = linkedSetOf()
    private val remoteExecutionIds: MutableSet<String> = linkedSetOf()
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

}
