/*
 * Keeps the app's list of wearable devices and runs everything a device does through one place:
 * scanning, connecting, binding with the server, handling vendor events and running device
 * commands. Vendor adapters report through onVendorEvent, which puts events on two channels;
 * coroutines started in init drain each channel in order. Replies to screens go through a third
 * channel that a main-thread loop paces into events. Device records live in _devices and in the
 * store's bond table, and steps that read and then rewrite them take recordLock. A bind or
 * reconnect registers a deferred in handshakes and waits up to 30 seconds for it before reverting
 * the record, and restore must run before autoReconnectIfNeeded, which joins its job.
 */
package com.vellenex.app.domain

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.BindRequest
import com.vellenex.app.api.DeviceBindingDto
import com.vellenex.app.api.TakeoverRequest
import com.vellenex.app.api.TransferRequest
import com.vellenex.app.api.UnbindRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.VendorRegistry
import com.vellenex.app.ble.WorkoutMetrics
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/** Key for the selected device MAC. */
private const val KEY_SELECTED_MAC = "selected_mac"

/** Parse an ISO-8601 instant, falling back to an offset date-time. Returns null if neither parses. */
private fun parseInstant(raw: String?): Instant? {
    // A null input returns null without trying either parser.
    if (raw == null) return null
    // Text that Instant.parse rejects falls through to the offset date-time parser. An exception
    // from either parser becomes null instead of propagating.
    runCatching { Instant.parse(raw) }.getOrNull()?.let { return it }
    return runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
}

/** True when the failure is a sync-required / bind-conflict (409-class) outcome. */
fun isBindConflict(e: Throwable): Boolean {
    // Only an ApiError's code is inspected, so any other throwable yields an empty code and is
    // never a conflict. Matching is by substring on the upper-cased code, so a code such as
    // "http_409" matches through "409".
    val code = (e as? ApiError)?.code.orEmpty().uppercase()
    return code.contains("409") || code.contains("CONFLICT") ||
        code.contains("SYNC_REQUIRED") || code.contains("ALREADY_BOUND")
}

/**
 * User-facing message for a failed device bind.
 */
fun bindErrorMessage(e: Throwable): String {
    val code = (e as? ApiError)?.code.orEmpty().uppercase()
    return when {
        // Conflict is checked first, so a code like "HTTP_409" gets the conflict text rather than
        // the 4xx branch below.
        isBindConflict(e) ->
            "绑定冲突：设备可能已绑定其他账号或需要先同步。请在原账号解绑/同步后重试。"
        // Remaining codes that start with "HTTP_4", e.g. "HTTP_403", show the server code and
        // message. Everything else, including failures that are not ApiError, falls to the network
        // text built from the throwable's own message.
        code.startsWith("HTTP_4") ->
            "绑定被服务端拒绝（${(e as? ApiError)?.code}）：${(e as? ApiError)?.message ?: "请稍后重试"}"
        else ->
            "云端绑定未确认：${(e as? ApiError)?.message ?: e.message ?: "网络不可用"}。请检查网络后重试，设备未加入账号。"
    }
}

/** How long a connect waits for the vendor's handshake (Connected / CapabilitiesReady). */
private const val HANDSHAKE_TIMEOUT_MS = 30_000L

/**
 * 设备业务域：扫描、连接与绑定、厂商事件、样本入库和各设备操作。
 *
 * 厂商适配器经 [VendorRegistry] 按厂商分发；样本进 [SampleStore]（vellenex.db）；
 * 云端绑定走 [VellenexApi] 的 devices 接口；SDK 健康度经 [SdkHeartbeatReporter] 上报。
 * 厂商事件按到达顺序逐个处理（见 OnVendorEvent.kt）；同步成批送来的样本与睡眠另排一队，设备的应答不排在其后。
 */
class DeviceDomain(
    private val registry: VendorRegistry,
    internal val store: SampleStore,
    internal val uploader: ObservationUploader,
    internal val scheduler: SamplingScheduler,
    private val api: VellenexApi,
    private val heartbeats: SdkHeartbeatReporter,
    internal val messages: MessageStore,
    lowBattery: LowBatteryNotifier? = null,
    private val appScope: CoroutineScope,
    private val uiPrefs: SharedPreferences,
    selfSubjectIdProvider: () -> String?,
) {
    /** 进行中的一次设备运动。 */
    data class WorkoutSnapshot(
        val mac: String,
        val type: String,
        val startedAtMillis: Long,
        val metrics: WorkoutMetrics,
        val paused: Boolean,
        val active: Boolean,
    )

    internal val lowBatteryNotifier: LowBatteryNotifier? = lowBattery
    /**
     * Wraps the provider so callers always get a non-null string; a null subject comes out empty.
     */
    internal val subjectProvider: () -> String = { selfSubjectIdProvider().orEmpty() }
    private val gson = Gson()

    /**
     * Backing list of device records. bind, dropRecord, forget, update and setState rewrite it
     * under recordLock, and MACs are compared case-insensitively throughout.
     */
    internal val _devices = MutableStateFlow<List<DeviceRecord>>(emptyList())
    val devices: StateFlow<List<DeviceRecord>> = _devices.asStateFlow()
    /**
     * Seeded from the saved preference at construction, so the last selection survives a restart
     * until restore finds it no longer bound.
     */
    internal val _selectedMac = MutableStateFlow(uiPrefs.getString(KEY_SELECTED_MAC, null))
    val selectedMac: StateFlow<String?> = _selectedMac.asStateFlow()
    /**
     * Written only by the reply loop in init; screens read it through events.
     */
    internal val _events = MutableStateFlow<VendorEvent?>(null)
    /**
     * The device's last reply to the screens. Each reply stays for two frames, so a screen reading it
     * with collectAsState sees every one, a reply equal to the last one too (a StateFlow drops an equal
     * value, so null stands between them for two frames); what a sync or a workout streams reaches
     * [eventStream] only.
     */
    val events: StateFlow<VendorEvent?> = _events.asStateFlow()
    /**
     * The channel is unlimited, so reply's trySend neither suspends nor drops; the main-thread
     * loop in init drains it.
     */
    private val replies = Channel<VendorEvent>(Channel.UNLIMITED)
    // A collector that falls behind (a screen during a sync's flood of samples) skips the oldest events,
    // so the newest reach every collector and none is refused.
    internal val _eventStream = MutableSharedFlow<VendorEvent>(extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val eventStream: SharedFlow<VendorEvent> = _eventStream.asSharedFlow()
    internal val _scanResults = MutableStateFlow<List<ScannedDevice>>(emptyList())
    val scanResults: StateFlow<List<ScannedDevice>> = _scanResults.asStateFlow()
    internal val _workout = MutableStateFlow<WorkoutSnapshot?>(null)
    val workout: StateFlow<WorkoutSnapshot?> = _workout.asStateFlow()
    internal val _activity = MutableStateFlow<Map<String, List<DailyActivity>>>(emptyMap())
    val activity: StateFlow<Map<String, List<DailyActivity>>> = _activity.asStateFlow()
    internal val _autoMeasureSettings = MutableStateFlow<List<AutoMeasureConfig>>(emptyList())
    val autoMeasureSettings: StateFlow<List<AutoMeasureConfig>> = _autoMeasureSettings.asStateFlow()
    internal val _miniCheckupResult = MutableStateFlow<List<Sample>>(emptyList())
    val miniCheckupResult: StateFlow<List<Sample>> = _miniCheckupResult.asStateFlow()
    internal val _hrvAnalysis = MutableStateFlow<HrvAnalysisSnapshot?>(null)
    val hrvAnalysis: StateFlow<HrvAnalysisSnapshot?> = _hrvAnalysis.asStateFlow()
    internal val _bgMultiCalibration = MutableStateFlow<BgMultiCalibration?>(null)
    val bgMultiCalibration: StateFlow<BgMultiCalibration?> = _bgMultiCalibration.asStateFlow()
    internal val _shutterTick = MutableStateFlow(0)
    val shutterTick: StateFlow<Int> = _shutterTick.asStateFlow()
    internal val _cameraOpen = MutableStateFlow(false)
    val cameraOpen: StateFlow<Boolean> = _cameraOpen.asStateFlow()
    internal val _phoneFindRequested = MutableStateFlow(false)
    val phoneFindRequested: StateFlow<Boolean> = _phoneFindRequested.asStateFlow()
    private val _remoteBindings = MutableStateFlow<List<RemoteBinding>>(emptyList())
    val remoteBindings: StateFlow<List<RemoteBinding>> = _remoteBindings.asStateFlow()

    /** 等待厂商握手完成的连接，按 MAC。 */
    internal val handshakes = ConcurrentHashMap<String, CompletableDeferred<Unit>>()

    /** 厂商事件队列：各由一个消费者按到达顺序处理；同步的样本与睡眠走 [bulkEvents]，应答不必等它们入库。 */
    private val vendorEvents = Channel<Pair<String, VendorEvent>>(Channel.UNLIMITED)
    /**
     * Unlimited like vendorEvents, so onVendorEvent never blocks the adapter's callback thread.
     */
    private val bulkEvents = Channel<Pair<String, VendorEvent>>(Channel.UNLIMITED)
    /**
     * Guards each read-modify-write of _devices, together with the matching bond-table write where
     * there is one, so two coroutines cannot interleave and lose an update.
     */
    internal val recordLock = Mutex()
    /**
     * Set by restore. autoReconnectIfNeeded joins it so that reconnection runs against the
     * restored list and not the initial empty one.
     */
    private var restoreJob: Job? = null

    init {
        // One consumer per queue, so events within a queue are handled strictly in arrival order,
        // while the two queues run independently of each other. A failing handler is logged and
        // the loop moves on to the next event instead of ending the consumer.
        for (queue in listOf(vendorEvents, bulkEvents)) appScope.launch {
            for ((vendorId, event) in queue) {
                runCatching { handleVendorEvent(event, vendorId) }
                    .onFailure { Log.w("VellenexBLE", "[domain] 事件处理失败：${it.message}") }
            }
        }
        // Runs on Main because awaitFrame waits for the next display frame, which needs the main
        // thread.
        appScope.launch(Dispatchers.Main) {
            for (event in replies) {
                // Example: reply A arrives, then A again. The first sets A and holds it for two
                // frames. The second finds A still showing, so null is shown for two frames, then
                // A again for two, and a collector sees A, null, A.
                if (event == _events.value) { _events.value = null; awaitFrame(); awaitFrame() }
                _events.value = event; awaitFrame(); awaitFrame()
            }
        }
    }

    /** Hands [event] on to [events] after the replies before it. */
    internal fun reply(event: VendorEvent) { replies.trySend(event) }

    /** 厂商适配器的事件入口（适配器回调线程上调用）。 */
    fun onVendorEvent(vendorId: String, event: VendorEvent) {
        // Synced samples and sleep nights go to the bulk queue, so storing a large sync does not
        // delay the other events queued on vendorEvents.
        val bulk = event is VendorEvent.SampleReceived || event is VendorEvent.SleepNightReceived
        (if (bulk) bulkEvents else vendorEvents).trySend(vendorId to event)
    }

    // ---------------- 恢复 / 选择 ----------------

    /** 从本地绑定表恢复设备列表；重启后尚未连接，已绑定的先标为断开。 */
    fun restore() {
        // Runs asynchronously; the job is kept so autoReconnectIfNeeded can wait for it.
        restoreJob = appScope.launch {
            val records = store.bonds().map { bond ->
                val record = bond.toRecord()
                // Only BOUND and BINDING are downgraded to DISCONNECTED; any other stored state is
                // kept as it is.
                if (record.state == BindState.BOUND || record.state == BindState.BINDING) record.copy(state = BindState.DISCONNECTED) else record
            }
            _devices.value = records
            val selected = _selectedMac.value
            // When nothing is selected, or the saved MAC is no longer in the list, selection moves
            // to the first record. It is cleared when the list is empty.
            if (selected == null || records.none { it.mac.equals(selected, true) }) selectDevice(records.firstOrNull()?.mac)
        }
    }

    fun selectDevice(mac: String?) {
        _selectedMac.value = mac
        // A null MAC removes the key instead of storing null. apply writes the preference
        // asynchronously.
        uiPrefs.edit().apply { if (mac == null) remove(KEY_SELECTED_MAC) else putString(KEY_SELECTED_MAC, mac) }.apply()
    }

    /** 有已绑定但未连接的设备时逐个回连。 */
    suspend fun autoReconnectIfNeeded() {
        // Without this join, a call made right after restore could see an empty list and reconnect
        // nothing.
        restoreJob?.join()
        // Collects the MACs that any vendor adapter reports as connected; a vendor whose adapter
        // is missing or throws is skipped.
        val connected = registry.vendors.mapNotNull { runCatching { registry.adapterFor(it).connectedMac() }.getOrNull() }
        // Only records marked DISCONNECTED that no adapter reports as connected are reconnected.
        // Each reconnect is launched without waiting for it.
        _devices.value
            .filter { it.state == BindState.DISCONNECTED && connected.none { c -> c.equals(it.mac, true) } }
            .forEach { reconnect(it.mac) }
    }

    // ---------------- 扫描 / 连接 ----------------

    fun startScan() {
        // Cleared before scanning so that results from an earlier scan do not mix in.
        _scanResults.value = emptyList()
        // A vendor whose adapter fails to start is reported through scanError, and the remaining
        // vendors still scan.
        registry.vendors.forEach { v -> runCatching { registry.adapterFor(v).startScan() }.onFailure { scanError(it) } }
    }

    fun stopScan() {
        // Failures to stop are ignored.
        registry.vendors.forEach { v -> runCatching { registry.adapterFor(v).stopScan() } }
    }

    /** 重置蓝牙：停扫、清空扫描结果并放弃未完成的握手。 */
    fun resetBle() {
        stopScan()
        _scanResults.value = emptyList()
        // Cancels every pending handshake deferred, then forgets them all.
        handshakes.values.forEach { it.cancel() }
        handshakes.clear()
    }

    private fun scanError(e: Throwable) {
        // The error is tagged "scan" and goes both to the paced events and to eventStream.
        val event = VendorEvent.Error("scan", e.message ?: "扫描失败")
        reply(event)
        _eventStream.tryEmit(event)
    }

    /** 回连已绑定设备（不等待结果）；握手超时则回到断开状态。 */
    fun reconnect(mac: String) {
        // Launched on appScope without waiting; connect itself handles timeout and failure.
        appScope.launch { connect(mac) }
    }

    /** 回连已绑定设备并等待握手完成（最长 [HANDSHAKE_TIMEOUT_MS]）。 */
    suspend fun connect(mac: String) {
        // Falls back to the stored bond when the MAC is not in the list. With neither, or with no
        // adapter for the vendor, it returns without doing anything. setState changes only records
        // in the list, so a bond known only to the store gets no state change.
        val record = find(mac) ?: store.bond(mac)?.toRecord() ?: return
        val adapter = adapterOf(record.vendor) ?: return
        // Registered in handshakes under the record's MAC before the adapter call; resetBle and
        // forget cancel entries from this map.
        val handshake = CompletableDeferred<Unit>().also { handshakes[record.mac] = it }
        setState(record.mac, BindState.BINDING)
        // A synchronous failure from adapter.reconnect drops the handshake, reverts the record to
        // DISCONNECTED and returns from connect at once; the return works because onFailure is
        // inline.
        runCatching {
            adapter.reconnect(SavedBond(record.mac, record.name, record.vendor, record.model, record.firmware, record.capabilities))
        }.onFailure { handshakes.remove(record.mac); setState(record.mac, BindState.DISCONNECTED); return }
        // done is null when the 30 s timeout fires and false when the wait throws; only true
        // counts as finished.
        val done = withTimeoutOrNull(HANDSHAKE_TIMEOUT_MS) { runCatching { awaitBindHandshake(handshake) }.isSuccess }
        if (done != true) {
            handshakes.remove(record.mac)
            // Reverts only if the record is still BINDING, so a state set meanwhile by event
            // handling is not overwritten.
            if (find(record.mac)?.state == BindState.BINDING) setState(record.mac, BindState.DISCONNECTED)
        }
    }

    /**
     * 绑定扫描到的设备：连接并等厂商握手，再向服务端登记绑定（冲突且允许时走 takeover）。
     * 任一步失败都断开并撤回本地记录，设备不加入账号。
     */
    suspend fun bind(device: ScannedDevice, subjectId: String, deviceHash: String, allowTakeover: Boolean): Result<DeviceRecord> {
        // Fails before touching the list when the vendor has no adapter.
        val adapter = adapterOf(device.vendor)
            ?: return Result.failure(IllegalStateException("未接入的厂商: ${device.vendor}"))
        val existing = find(device.mac)
        // Keeps deviceId, boundSince, lastSyncAt and capabilities from an existing record with
        // this MAC. serialNo holds deviceHash until the server's value replaces it.
        val pending = DeviceRecord(
            deviceId = existing?.deviceId, mac = device.mac, name = device.name, vendor = device.vendor,
            model = device.model, firmware = device.firmware, sdkVersion = adapter.sdkVersion, serialNo = deviceHash,
            state = BindState.BINDING, boundSince = existing?.boundSince, lastSyncAt = existing?.lastSyncAt,
            capabilities = existing?.capabilities.orEmpty(),
        )
        // Replaces any record with the same MAC (compared case-insensitively) with the pending
        // one, appended at the end of the list.
        recordLock.withLock { _devices.value = _devices.value.filterNot { it.mac.equals(device.mac, true) } + pending }
        val handshake = CompletableDeferred<Unit>().also { handshakes[device.mac] = it }
        // Every failure path below undoes the pending record through dropRecord, which puts back
        // the record that existed before, if there was one.
        runCatching { adapter.connect(device) }.onFailure {
            handshakes.remove(device.mac)
            dropRecord(device.mac, existing)
            return Result.failure(it)
        }
        // Same wait as in connect: null on timeout, false if the wait throws.
        val shook = withTimeoutOrNull(HANDSHAKE_TIMEOUT_MS) { runCatching { awaitBindHandshake(handshake) }.isSuccess }
        if (shook != true) {
            handshakes.remove(device.mac)
            // Disconnect errors are ignored so the rollback still runs.
            runCatching { adapter.disconnect() }
            dropRecord(device.mac, existing)
            return Result.failure(BindHandshakeTimeoutException(device.mac))
        }

        // Read again after the handshake, since the record may have changed while waiting; pending
        // is used if the record has meanwhile left the list.
        val connected = find(device.mac) ?: pending
        // Example: a conflict with allowTakeover false arrives as a BindServerException with
        // conflict true and is passed on unchanged. Any other error, e.g. an ApiError with code
        // "HTTP_500", is wrapped with bindErrorMessage text and conflict false.
        val binding = try {
            bindOnServer(connected, subjectId, deviceHash, allowTakeover)
        } catch (e: Throwable) {
            runCatching { adapter.disconnect() }
            dropRecord(device.mac, existing)
            return Result.failure(
                if (e is BindServerException) e else BindServerException(bindErrorMessage(e), conflict = isBindConflict(e)),
            )
        }
        // Read again under the lock: capabilities that arrived during the server call stay on the record.
        val bound = recordLock.withLock {
            (find(device.mac) ?: connected).copy(
                deviceId = binding.deviceId ?: deviceHash,
                serialNo = binding.serialNo,
                state = BindState.BOUND,
                boundSince = parseInstant(binding.boundAt) ?: Instant.now(),
            ).also { b ->
                _devices.value = _devices.value.filterNot { it.mac.equals(device.mac, true) } + b
                // The bond is saved while the lock is held, so the list and the bond table get the
                // same record. deviceId falls back to deviceHash when the server returns none, and
                // boundSince falls back to now when boundAt does not parse.
                store.saveBond(b.toEntity())
            }
        }
        // A successful bind makes this device the selected one.
        selectDevice(bound.mac)
        scheduler.onBound(bound.mac)
        // A failure to refresh the remote list does not affect the bind's result.
        runCatching { refreshRemoteBindings(subjectId) }
        return Result.success(bound)
    }

    private suspend fun bindOnServer(record: DeviceRecord, subjectId: String, deviceHash: String, allowTakeover: Boolean): DeviceBindingDto {
        // The server gets the model, or the device name when the model is unknown.
        val model = record.model ?: record.name
        // The idempotency key joins hash and subject, e.g. "bind-h1-s1", so retrying the same bind
        // sends the same key.
        return try {
            ApiClient.unwrap(
                api.bind(
                    deviceHash,
                    BindRequest(subjectId, record.vendor, model, deviceHash, record.firmware, record.sdkVersion),
                    idempotencyKey = "bind-$deviceHash-$subjectId",
                ),
            )
        } catch (e: Throwable) {
            // Errors that are not conflicts go back to bind unchanged, and bind wraps them.
            if (!isBindConflict(e)) throw e
            // Without permission to take over, a conflict ends here as a BindServerException
            // flagged as a conflict.
            if (!allowTakeover) throw BindServerException(bindErrorMessage(e), conflict = true)
            // With permission, the same fields are sent to takeover, which carries no idempotency
            // key; a failure there propagates to bind.
            ApiClient.unwrap(
                api.takeover(deviceHash, TakeoverRequest(subjectId, record.vendor, model, deviceHash, record.firmware, record.sdkVersion)),
            )
        }
    }

    /** 撤回绑定中的本地记录（列表与绑定表）；原来已有的记录恢复原样。 */
    private suspend fun dropRecord(mac: String, previous: DeviceRecord?) {
        // Only the list update is under the lock; the bond-table write follows after the lock is
        // released.
        recordLock.withLock {
            val rest = _devices.value.filterNot { it.mac.equals(mac, true) }
            // A restored previous record goes to the end of the list, not back to its old
            // position.
            _devices.value = if (previous != null) rest + previous else rest
        }
        // With a previous record, its bond is written back. Otherwise only the bond row is
        // deleted, the same call forget uses when it keeps samples.
        if (previous != null) store.saveBond(previous.toEntity()) else store.deleteBondOnly(mac)
    }

    /** 解绑：先解除云端绑定，成功后断开并清除本机配对与本机缓存。 */
    suspend fun unbind(mac: String): Result<Unit> {
        // Cloud first, local second: nothing local is removed unless the server step succeeds.
        val record = find(mac) ?: return Result.failure(IllegalStateException("设备 $mac 不在本机"))
        setState(record.mac, BindState.UNBINDING)
        val remote = runCatching {
            // A record without a deviceId skips the server call, and the step counts as success.
            record.deviceId?.let { ApiClient.unwrap(api.unbind(it, UnbindRequest("user_unbind", localCacheCleared = true))) }
            Unit
        }
        if (remote.isFailure) {
            // On failure the record goes back to the state it had before UNBINDING, and the server
            // error is returned.
            setState(record.mac, record.state)
            return remote
        }
        // clearSamples true makes forget call store.clearBond instead of deleteBondOnly.
        forget(record, clearSamples = true)
        return Result.success(Unit)
    }

    /** 转赠：云端把绑定转给另一档案，本机随后清除该设备。 */
    suspend fun transfer(mac: String, toSubjectId: String): Result<Unit> {
        val record = find(mac) ?: return Result.failure(IllegalStateException("设备 $mac 不在本机"))
        // Transfer needs a server-side deviceId; a record without one fails here.
        val deviceId = record.deviceId ?: return Result.failure(IllegalStateException("设备未在云端绑定"))
        // forget runs only after the transfer succeeds, and an exception from either step becomes
        // the failure result. The key "transfer-<deviceId>-<subject>" repeats when the same
        // transfer is retried.
        return runCatching {
            ApiClient.unwrap(
                api.transfer(
                    deviceId,
                    TransferRequest(toSubjectId, "transfer", localCacheCleared = true),
                    idempotencyKey = "transfer-$deviceId-$toSubjectId",
                ),
            )
            forget(record, clearSamples = true)
        }
    }

    /** 关闭一条云端绑定记录（本机没有该设备时也可操作）。 */
    suspend fun unbindRemoteBinding(deviceId: String, subjectId: String): Result<Unit> = runCatching {
        // localCacheCleared is false because nothing on this phone is changed. The list is
        // refreshed only after the unbind succeeds.
        ApiClient.unwrap(api.unbind(deviceId, UnbindRequest("remote_close", localCacheCleared = false)))
        refreshRemoteBindings(subjectId)
    }

    /** 拉取当前档案的云端绑定记录。 */
    suspend fun refreshRemoteBindings(subjectId: String) {
        // Any failure to fetch leaves the previous list unchanged.
        val page = runCatching { ApiClient.unwrap(api.bindings()) }.getOrNull() ?: return
        // Only bindings for the given subject are kept; timestamps that fail to parse become null.
        _remoteBindings.value = page.items
            .filter { it.subjectId == subjectId }
            .map { RemoteBinding(it.bindingId, it.deviceId, it.vendor, it.serialNo, it.bindingStatus, parseInstant(it.boundAt), parseInstant(it.unboundAt)) }
    }

    /** 断开连接，保留绑定。 */
    fun disconnect(mac: String) {
        // An unknown MAC or a missing adapter makes this a no-op; disconnect errors are ignored.
        val adapter = adapterFor(mac) ?: return
        runCatching { adapter.disconnect() }
        // setState suspends on recordLock, so the state change is launched, not made inline. The
        // record stays in the list and the bond table.
        appScope.launch { setState(mac, BindState.DISCONNECTED) }
    }

    /** 从本机配对移除，不动云端绑定与已存样本。 */
    fun ignoreDevice(mac: String) {
        // Unknown MACs are ignored.
        val record = find(mac) ?: return
        appScope.launch { forget(record, clearSamples = false) }
    }

    private suspend fun forget(record: DeviceRecord, clearSamples: Boolean) {
        // Disconnects when the adapter reports this MAC or reports no connected MAC at all (null
        // compared with false is unequal). An adapter connected to another device of the same
        // vendor is left alone.
        adapterOf(record.vendor)?.let { adapter ->
            if (adapter.connectedMac()?.equals(record.mac, true) != false) runCatching { adapter.disconnect() }
        }
        // Cancels this MAC's pending handshake, if there is one.
        handshakes.remove(record.mac)?.cancel()
        recordLock.withLock { _devices.value = _devices.value.filterNot { it.mac.equals(record.mac, true) } }
        if (clearSamples) store.clearBond(record.mac) else store.deleteBondOnly(record.mac)
        // If the forgotten device was selected, selection moves to the first remaining record or
        // is cleared.
        if (_selectedMac.value?.equals(record.mac, true) == true) selectDevice(_devices.value.firstOrNull()?.mac)
        // A workout snapshot belonging to this device is cleared too.
        if (_workout.value?.mac?.equals(record.mac, true) == true) _workout.value = null
    }

    // ---------------- 记录维护（供事件处理使用） ----------------

    internal fun find(mac: String): DeviceRecord? = _devices.value.find { it.mac.equals(mac, true) }

    /** 改写一台设备的记录并写回绑定表；不在列表中的 MAC 不处理。 */
    internal suspend fun update(mac: String, transform: (DeviceRecord) -> DeviceRecord) {
        // Saved under the lock: a device that forget() takes off the list is not written back.
        recordLock.withLock {
            // The early return leaves withLock, which releases the lock; nothing is saved for an
            // absent MAC.
            val current = find(mac) ?: return
            // Replaces by identity, so only the exact instance read under the lock is swapped.
            val updated = transform(current).also { next -> _devices.value = _devices.value.map { if (it === current) next else it } }
            store.saveBond(updated.toEntity())
        }
    }

    /**
     * Changes only the in-memory list. The bond table keeps whatever state was last saved, and
     * that is what restore reads back.
     */
    private suspend fun setState(mac: String, state: BindState) {
        recordLock.withLock { _devices.value = _devices.value.map { if (it.mac.equals(mac, true)) it.copy(state = state) else it } }
    }

    internal suspend fun persistCapabilities(mac: String, capabilities: List<CapabilitySpec>) {
        // Goes through update, so capabilities for a MAC not in the list are dropped, and the bond
        // row is rewritten for one that is.
        update(mac) { it.copy(capabilities = capabilities) }
    }

    internal fun reportHeartbeat(vendorId: String, ok: Boolean) {
        // Counts the outcome first; reportIfDue then decides whether to send, with the adapter's
        // SDK version or an empty one when no adapter is found.
        if (ok) heartbeats.onSyncSuccess() else heartbeats.onSyncFailure()
        val sdkVersion = adapterOf(vendorId)?.sdkVersion.orEmpty()
        heartbeats.reportIfDue(vendorId, sdkVersion)
    }

    /** 样本附上来源设备（厂商 / 型号 / 固件 / SDK）写进 extraJson。 */
    internal fun withProvenance(sample: Sample, record: DeviceRecord?, vendor: String): Sample {
        // extraJson that does not parse, or a JSON value other than an object, yields an empty
        // object here.
        val extra = sample.extraJson?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: JsonObject()
        // Such input, and also a literal "{}", is returned untouched, so text that is not an
        // object with keys is never overwritten. A null extraJson gets a fresh object.
        if (sample.extraJson != null && extra.size() == 0 && sample.extraJson.isNotBlank()) return sample
        // Keys already present win. Example: {"vendor":"v1"} with record model "M2" becomes
        // {"vendor":"v1","model":"M2",…}, with vendor left as it was.
        if (!extra.has("vendor")) extra.addProperty("vendor", vendor)
        record?.model?.let { if (!extra.has("model")) extra.addProperty("model", it) }
        record?.firmware?.let { if (!extra.has("firmware")) extra.addProperty("firmware", it) }
        record?.sdkVersion?.let { if (!extra.has("sdkVersion")) extra.addProperty("sdkVersion", it) }
        return sample.copy(extraJson = gson.toJson(extra))
    }

    /**
     * sourceSampleId joins vendor, the MAC without colons, the metric code and the observed
     * millis, e.g. "v1-AABBCCDDEEFF-m1-1000". The same metric from the same device at the same
     * millisecond therefore gets the same id. receivedAt is the moment of conversion.
     */
    internal fun Sample.toEntity(vendor: String, mac: String, userId: String, boundSince: Long?): SampleEntity {
        val observed = observedAt.toEpochMilli()
        return SampleEntity(
            sourceSampleId = "$vendor-${mac.replace(":", "")}-${metric.code}-$observed",
            mac = mac,
            vendor = vendor,
            metricCode = metric.code,
            value = value,
            observedAtMillis = observed,
            receivedAtMillis = System.currentTimeMillis(),
            origin = origin.name,
            vendorDerived = vendorDerived,
            qualityCode = qualityCode.code,
            algorithmVersion = null,
            extraJson = extraJson,
            subjectId = userId,
            boundSinceMillis = boundSince,
        )
    }

    /** 一晚睡眠作为一条 sleep_summary 样本：值为总分钟数，分期细节放 extraJson。 */
    internal fun toSample(night: SleepNight): Sample {
        // Stage minutes, quality and wake count are written only when present; total, start and
        // end always are.
        val extra = JsonObject().apply {
            addProperty("totalMinutes", night.totalMinutes)
            night.deepMinutes?.let { addProperty("deepMinutes", it) }
            night.lightMinutes?.let { addProperty("lightMinutes", it) }
            night.remMinutes?.let { addProperty("remMinutes", it) }
            night.awakeMinutes?.let { addProperty("awakeMinutes", it) }
            night.quality?.let { addProperty("quality", it) }
            night.wakeCount?.let { addProperty("wakeCount", it) }
            addProperty("sleepStart", night.sleepStart.toEpochMilli())
            addProperty("sleepEnd", night.sleepEnd.toEpochMilli())
            add("segments", JsonArray().apply {
                night.segments.forEach { s ->
                    add(JsonObject().apply {
                        // Each segment uses the short keys t (start millis), m (minutes) and s
                        // (stage).
                        addProperty("t", s.start.toEpochMilli()); addProperty("m", s.minutes); addProperty("s", s.stage)
                    })
                }
            })
        }
        // Observed at sleepEnd, with origin NIGHT_SUMMARY and vendorDerived true. A night of 420
        // minutes gives the value 420.0.
        return Sample(Metric.SLEEP_SUMMARY, night.totalMinutes.toDouble(), night.sleepEnd, SampleOrigin.NIGHT_SUMMARY, true, extraJson = gson.toJson(extra))
    }

    /**
     * An unknown op comes back unchanged as its own label.
     */
    internal fun opLabel(op: String): String = when (op) {
        "connect", "reconnect" -> "连接设备"
        "scan" -> "扫描设备"
        "oneShot" -> "单次测量"
        "miniCheckup" -> "微体检"
        "alarm" -> "闹钟"
        "contact" -> "紧急联系人"
        "reminder" -> "提醒"
        "notify" -> "消息通知"
        "sosTimes" -> "SOS 呼叫次数"
        "autoMeasure" -> "自动测量"
        "hrvAnalysis" -> "HRV 分析"
        "sport" -> "运动"
        "firmwareCheck" -> "固件检查"
        "unitFormat" -> "单位设置"
        "profile" -> "身体档案"
        "women" -> "女性健康"
        "apnea" -> "呼吸暂停监测"
        "ptt" -> "PTT 检测"
        "multiEcg" -> "多导联心电"
        "manualRecords" -> "设备测量记录"
        "findDevice" -> "查找设备"
        "bpCalibration" -> "血压标定"
        "bloodCalibration" -> "血液成分标定"
        "bgCalibration" -> "血糖标定"
        "restart" -> "重启设备"
        "powerOff" -> "关机"
        "factoryReset" -> "恢复出厂设置"
        "sanity" -> "数据校验"
        else -> op
    }

    /**
     * Capabilities are stored as a JSON array and state by its enum name; toRecord reads both
     * back.
     */
    internal fun DeviceRecord.toEntity() = DeviceBondEntity(
        mac = mac, deviceId = deviceId, name = name, vendor = vendor, model = model, firmware = firmware,
        sdkVersion = sdkVersion, serialNo = serialNo, boundSinceMillis = boundSince?.toEpochMilli(),
        lastSyncAtMillis = lastSyncAt?.toEpochMilli(), batteryPercent = batteryPercent,
        capabilitiesJson = gson.toJson(capabilities), state = state.name,
    )

    /**
     * A state name that matches no BindState becomes DISCONNECTED, and capabilities JSON that
     * fails to parse becomes an empty list.
     */
    private fun DeviceBondEntity.toRecord() = DeviceRecord(
        deviceId = deviceId, mac = mac, name = name, vendor = vendor, model = model, firmware = firmware,
        sdkVersion = sdkVersion, serialNo = serialNo,
        state = runCatching { BindState.valueOf(state) }.getOrDefault(BindState.DISCONNECTED),
        boundSince = boundSinceMillis?.let(Instant::ofEpochMilli), lastSyncAt = lastSyncAtMillis?.let(Instant::ofEpochMilli),
        batteryPercent = batteryPercent,
        capabilities = capabilitiesJson?.let { runCatching { gson.fromJson(it, Array<CapabilitySpec>::class.java)?.toList() }.getOrNull() }.orEmpty(),
    )

    // ---------------- 设备操作：按 MAC 找到其厂商适配器 ----------------

    private fun adapterOf(vendor: String): VendorAdapter? = runCatching { registry.adapterFor(vendor) }.getOrNull()

    /**
     * Null for a null MAC, a MAC not in the list, or a vendor the registry cannot supply.
     */
    private fun adapterFor(mac: String?): VendorAdapter? = mac?.let(::find)?.vendor?.let(::adapterOf)

    /**
     * Inline, so the block runs with the adapter as its receiver. Without an adapter the command
     * is skipped silently. An exception from the block is not rethrown but becomes an Error tagged
     * "device", sent to both events and eventStream.
     */
    private inline fun op(mac: String?, block: VendorAdapter.() -> Unit) {
        val adapter = adapterFor(mac) ?: return
        runCatching { adapter.block() }.onFailure { e ->
            val event = VendorEvent.Error("device", e.message ?: "设备操作失败")
            reply(event)
            _eventStream.tryEmit(event)
        }
    }

    /**
     * Each supports check below is false when no adapter is found; the read-only values fall back
     * to null or empty.
     */
    fun supportsOneShot(mac: String?, metric: Metric): Boolean = adapterFor(mac)?.supportsOneShot(metric) == true
    fun startOneShotMeasurement(mac: String?, metric: Metric) = op(mac) { startOneShotMeasurement(metric) }
    fun stopOneShotMeasurement(mac: String, metric: Metric) = op(mac) { stopOneShotMeasurement(metric) }
    fun readDeviceInfo(mac: String) = op(mac) { readDeviceInfo() }
    fun readDeviceManualRecords(mac: String?) = op(mac) { readDeviceManualRecords() }
    fun checkFirmwareUpdate(mac: String) = op(mac) { checkFirmwareUpdate() }
    fun findDevice(mac: String) = op(mac) { findDevice() }
    fun powerOff(mac: String) = op(mac) { powerOff() }
    fun factoryReset(mac: String) = op(mac) { factoryReset() }
    fun restartDevice(mac: String) = op(mac) { restartDevice() }
    fun stepGoal(mac: String): Int? = adapterFor(mac)?.stepGoal()
    fun setStepGoal(mac: String, goal: Int) = op(mac) { setStepGoal(goal) }
    fun setUnitFormat(mac: String, metric: Boolean) = op(mac) { setUnitFormat(metric) }
    fun setUserProfile(mac: String, profile: UserProfile) = op(mac) { setUserProfile(profile) }
    fun supportedDeviceOptions(mac: String): Set<String> = adapterFor(mac)?.supportedDeviceOptions.orEmpty()
    fun setDeviceOption(mac: String, key: String, value: String = "") = op(mac) { setDeviceOption(key, value) }
    fun readActivity(mac: String) = op(mac) { readActivity() }
    fun readSportRecords(mac: String) = op(mac) { readSportRecords() }
    fun readEcgHistory(mac: String) = op(mac) { readEcgHistory() }
    fun readHrvAnalysis(mac: String) = op(mac) { readHrvAnalysis() }

    fun supportsWorkout(mac: String): Boolean = adapterFor(mac)?.supportsWorkout == true
    fun startWorkout(mac: String, type: String) = op(mac) { startWorkout(type) }
    fun pauseWorkout(mac: String) = op(mac) { pauseWorkout() }
    fun resumeWorkout(mac: String) = op(mac) { resumeWorkout() }
    fun stopWorkout(mac: String) = op(mac) { stopWorkout() }
    /**
     * Clears only the local snapshot; the device is not told anything.
     */
    fun clearWorkout() { _workout.value = null }

    fun supportsMiniCheckup(mac: String): Boolean = adapterFor(mac)?.supportsMiniCheckup == true
    fun startMiniCheckup(mac: String?) = op(mac) { startMiniCheckup() }
    fun stopMiniCheckup(mac: String?) = op(mac) { stopMiniCheckup() }
    fun clearMiniCheckup() { _miniCheckupResult.value = emptyList() }

    /**
     * 无本次结果时，从本地样本取该设备最近一次微体检：微体检一批样本共用同一观测时刻，
     * 取最近一个含三项以上指标的实时批次。
     */
    suspend fun loadLastMiniCheck(mac: String) {
        // Results from the current session take priority, so nothing is loaded over them.
        if (_miniCheckupResult.value.isNotEmpty()) return
        // 30 days back: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms.
        val since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000
        // Example: REALTIME rows exist at time t1 for three different metrics and at a later t2
        // for one metric only. t2 fails the three-metric test, so the t1 batch is shown.
        val batch = store.recentByMac(mac, since)
            .filter { it.origin == SampleOrigin.REALTIME.name }
            .groupBy { it.observedAtMillis }
            .filterValues { rows -> rows.map { it.metricCode }.distinct().size >= 3 }
            .maxByOrNull { it.key }?.value ?: return
        _miniCheckupResult.value = batch.mapNotNull { e ->
            val metric = Metric.of(e.metricCode) ?: return@mapNotNull null
            Sample(
                metric, e.value, Instant.ofEpochMilli(e.observedAtMillis), SampleOrigin.REALTIME, e.vendorDerived,
                QualityCode.entries.firstOrNull { it.code == e.qualityCode } ?: QualityCode.GOOD, e.extraJson,
            )
        }
    }

    fun supportsPtt(mac: String): Boolean = adapterFor(mac)?.supportsPtt == true
    fun startPttDetect(mac: String) = op(mac) { startPttDetect() }
    fun stopPttDetect(mac: String) = op(mac) { stopPttDetect() }
    fun supportsMultiLeadEcg(mac: String): Boolean = adapterFor(mac)?.supportsMultiLeadEcg == true
    fun startMultiLeadEcg(mac: String) = op(mac) { startMultiLeadEcg() }
    fun stopMultiLeadEcg(mac: String) = op(mac) { stopMultiLeadEcg() }

    fun supportsCameraRemote(mac: String): Boolean = adapterFor(mac)?.supportsCameraRemote == true
    fun startCameraMode(mac: String) = op(mac) { startCameraMode() }
    fun stopCameraMode(mac: String) = op(mac) { stopCameraMode() }

    /** 手机端已响应设备发起的查找手机。 */
    fun dismissPhoneFind() { _phoneFindRequested.value = false }

    fun supportsNotifySettings(mac: String): Boolean = adapterFor(mac)?.supportsNotifySettings == true
    fun readNotifySettings(mac: String) = op(mac) { readNotifySettings() }
    fun setNotifyChannel(mac: String, code: String, open: Boolean) = op(mac) { setNotifyChannel(code, open) }
    fun supportsSosCallTimes(mac: String): Boolean = adapterFor(mac)?.supportsSosCallTimes == true
    fun readSosCallTimes(mac: String) = op(mac) { readSosCallTimes() }
    fun setSosCallTimes(mac: String, times: Int) = op(mac) { setSosCallTimes(times) }
    fun supportsAutoMeasure(mac: String): Boolean = adapterFor(mac)?.supportsAutoMeasure == true
    fun readAutoMeasureSettings(mac: String) = op(mac) { readAutoMeasureSettings() }
    fun setAutoMeasureSetting(mac: String, setting: AutoMeasureConfig) = op(mac) { setAutoMeasureSetting(setting) }
    fun supportsWomenConfig(mac: String): Boolean = adapterFor(mac)?.supportsWomenConfig == true
    fun readWomenConfig(mac: String) = op(mac) { readWomenConfig() }
    fun setWomenEnabled(mac: String, enabled: Boolean) = op(mac) { setWomenEnabled(enabled) }
    fun supportsHealthRemind(mac: String): Boolean = adapterFor(mac)?.supportsHealthRemind == true
    fun readHealthReminds(mac: String) = op(mac) { readHealthReminds() }
    fun setHealthRemind(mac: String, typeCode: Int, open: Boolean) = op(mac) { setHealthRemind(typeCode, open) }
    fun supportedReminders(mac: String): List<String> = adapterFor(mac)?.supportedReminders.orEmpty()
    fun readReminders(mac: String) = op(mac) { readReminders() }
    fun setReminderOpen(mac: String, kind: String, open: Boolean) = op(mac) { setReminderOpen(kind, open) }
    fun supportsAlarm(mac: String): Boolean = adapterFor(mac)?.supportsAlarm == true
    fun readAlarms(mac: String) = op(mac) { readAlarms() }
    fun addAlarm(mac: String, hour: Int, minute: Int, repeatMask: String, open: Boolean = true) = op(mac) { addAlarm(hour, minute, repeatMask, open) }
    fun deleteAlarm(mac: String, alarmId: Int) = op(mac) { deleteAlarm(alarmId) }
    fun supportsContacts(mac: String): Boolean = adapterFor(mac)?.supportsContacts == true
    fun readContacts(mac: String) = op(mac) { readContacts() }
    fun addContact(mac: String, name: String, phone: String) = op(mac) { addContact(name, phone) }
    fun deleteContact(mac: String, contactId: Int, name: String, phone: String, sos: Boolean = false) = op(mac) { deleteContact(contactId, name, phone, sos) }
    fun setContactSos(mac: String, contactId: Int, name: String, phone: String, sos: Boolean) = op(mac) { setContactSos(contactId, name, phone, sos) }
    fun supportsApneaConfig(mac: String): Boolean = adapterFor(mac)?.supportsApneaConfig == true
    fun readApneaConfig(mac: String) = op(mac) { readApneaConfig() }
    fun setApneaOpen(mac: String, open: Boolean) = op(mac) { setApneaOpen(open) }

    fun setBloodPressureCalibration(mac: String, enabled: Boolean, high: Int, low: Int) = op(mac) { setBloodPressureCalibration(enabled, high, low) }
    fun setBloodComponentCalibration(mac: String, enabled: Boolean, uricAcid: Float, tcho: Float, tag: Float, hdl: Float, ldl: Float) =
        op(mac) { setBloodComponentCalibration(enabled, uricAcid, tcho, tag, hdl, ldl) }
    fun setBloodGlucoseCalibration(mac: String, enabled: Boolean, value: Float) = op(mac) { setBloodGlucoseCalibration(enabled, value) }
    fun readMultiBgCalibration(mac: String) = op(mac) { readMultiBgCalibration() }
    fun setMultiBgCalibration(mac: String, config: BgMultiCalibration) = op(mac) { setMultiBgCalibration(config) }
}
