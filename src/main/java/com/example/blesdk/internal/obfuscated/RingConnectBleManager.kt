/*
 * Keeps one BLE GATT link to a ring and serializes all of its work on the main looper. Public
 * calls and the system GATT callbacks both post to mainHandler, and the callbacks copy their data
 * first. A connect waits out a short gap after the last close, opens the GATT and waits 500 ms. It
 * then runs queued init tasks one at a time: service discovery, notification enables, an MTU
 * request and per-channel notifies. When that queue empties the link is marked ready. After that,
 * a separate I/O queue runs writes, reads and RSSI reads one at a time. The session id, the task
 * id and the attempt id make late callbacks and timers from a closed or retried GATT do nothing,
 * and fatal errors end in failConnection or completeManualDisconnect.
 */
package com.example.blesdk.internal.obfuscated

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.blering.RingBleError
import com.example.blesdk.blering.RingConnectBleCallback
import com.example.blesdk.callback.BlePassthroughCallback
import com.example.blesdk.callback.BlePassthroughWriteCallback
import com.example.blesdk.callback.RssiCallback
import com.example.blesdk.utils.ByteConvertUtil
import com.example.blesdk.utils.Constants
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

@SuppressLint("MissingPermission")
internal object RingConnectBleManager {
    /**
     * Most state is read and written from runnables posted to this handler, so the connection,
     * task and I/O steps run one after another without locks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards currentIo and ioQueue, and the ioTaskCounter increments in enqueueIo and
     * schedulePxiRead, because enqueueIo can run on the caller's thread while the main thread
     * drains the queue.
     */
    private val stateLock = Any()

    /**
     * Kinds of queued I/O. executeIo maps each one to a characteristic (READ_RSSI needs none), and
     * completeIo and failIo each have a branch per type.
     */
    enum class IoType {
        RW_WRITE, PXI_WRITE, TELINK_WRITE, PXI_READ, EXTERNAL_WRITE, READ_RSSI
    }

    /**
     * Init steps run by startCurrentTask. scheduleTaskTimeout gives them 10 s, 8 s and 5 s
     * respectively.
     */
    private enum class TaskOperation {
        DISCOVER_SERVICES, ENABLE_NOTIFY, REQUEST_MTU
    }

    /**
     * One queued init step. notifyTarget is 1 for the RW notify, 2 for PXI, 3 for Telink and 4 for
     * a passthrough channel named by channelId; discovery and MTU tasks use 0. taskId is compared
     * with currentTask so that stale timeouts and retries do nothing.
     */
    private data class GattInitTask(
        val taskId: Long,
        val operation: TaskOperation,
        val notifyTarget: Int = 0,
        val serviceUuid: UUID? = null,
        val characteristicUuid: UUID? = null,
        val channelId: Long? = null
    ) {
        override fun toString(): String =
            "GattInitTask(taskId=$taskId, operation=$operation, notifyTarget=${NotifyTargetNames.label(notifyTarget)}, serviceUuid=$serviceUuid, characteristicUuid=$characteristicUuid, channelId=$channelId)"
    }

    /**
     * One queued I/O operation. sessionId ties it to the connection that queued it, and
     * processIoQueue drops it once the session changes. notBeforeMs holds it back until that
     * elapsed-realtime instant. attemptId is set when executeIo actually starts it, and
     * onIoTimeout compares it so a timer from an earlier start cannot fire.
     */
    private data class GattIoRequest(
        val taskId: Long,
        val sessionId: Long,
        val type: IoType,
        val data: ByteArray = ByteArray(0),
        val channelId: Long? = null,
        val serviceUuid: UUID? = null,
        val characteristicUuid: UUID? = null,
        val writeCallback: BlePassthroughWriteCallback? = null,
        val rssiCallback: RssiCallback? = null,
        val notBeforeMs: Long = 0L,
        var attemptId: Long = 0L
    ) {
        /**
         * Prints the payload bytes with contentToString, because the generated toString would only
         * show the array reference.
         */
        override fun toString(): String =
            "GattIoRequest(taskId=$taskId, sessionId=$sessionId, type=$type, data=${data.contentToString()}, channelId=$channelId, serviceUuid=$serviceUuid, characteristicUuid=$characteristicUuid, writeCallback=$writeCallback, rssiCallback=$rssiCallback, notBeforeMs=$notBeforeMs, attemptId=$attemptId)"
    }
    /**
     * UUIDs looked up after discovery. The RW service with its notify and write characteristics is
     * required, while the Telink, ZK, Nordic and PXI services only decide the platform value and
     * extra notify tasks.
     */
    val RW_SERVICE_UUID: UUID = UUID.fromString("0000a00a-0000-1000-8000-00805f9b34fb")
    val LEGACY_RW_SERVICE_UUID: UUID = UUID.fromString("0000b00b-0000-1000-8000-00805f9b34fb")
    val RW_WRITE_UUID: UUID = UUID.fromString("0000b002-0000-1000-8000-00805f9b34fb")
    val RW_NOTIFY_UUID: UUID = UUID.fromString("0000b003-0000-1000-8000-00805f9b34fb")
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns on notifications for its characteristic.
     */
    val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    val PXI_SERVICE_UUID: UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")
    val PXI_UUID: UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb")
    val TELINK_SERVICE_UUID: UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912")
    val TELINK_UUID: UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12")
    val ZK_SERVICE_UUID: UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb")
    val ZK_ADV_UUID: UUID = UUID.fromString("0000ff14-0000-1000-8000-00805f9b34fb")
    val ZK_CMD_UUID: UUID = UUID.fromString("0000ff15-0000-1000-8000-00805f9b34fb")
    val NORDIC_SERVICE_UUID: UUID = UUID.fromString("8D53DC1D-1DB7-4CD3-868B-8A527460AA84")
    /**
     * Set once by init; connectDevice and connectGatt fail with CONNECT_UNAVAILABLE while either
     * of these is still null.
     */
    private var appContext: Context? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Told when a connect starts, when it becomes ready, and when any session ends, including a
     * manual disconnect, which arrives through onRingConnectFailed.
     */
    var connectCallback: RingConnectBleCallback? = null
    /**
     * Receives RW notify data, RW write results, and the open and close of the ready link.
     */
    var ringListener: TransportCallback? = null
    /**
     * The only GATT whose callbacks are honored; isActiveGatt compares by identity. It is set to
     * null before close, so late callbacks from the old object are ignored.
     */
    @Volatile
    private var activeGatt: BluetoothGatt? = null
    /**
     * Bumped on each connect, connect retry and close. Delayed runnables capture it and do nothing
     * once it has moved on. It is pre-incremented from sessionCounter, so 0 is never a live
     * session.
     */
    @Volatile
    private var sessionId = 0L
    private var sessionCounter = 0L
    /**
     * requestId is the connect count and prefixes every log line; a connect retry keeps the same
     * requestId while sessionId changes.
     */
    private var connectCounter = 0L
    private var requestId = 0L
    private var connectedDevice: BleDevice? = null
    /**
     * True from connectDevice until onLinkReady or a teardown; connectIfIdle refuses new connects
     * while it is set.
     */
    @Volatile
    private var connecting = false
    /**
     * Gate for all I/O and for channel onReady. It is set only in onLinkReady and cleared by every
     * teardown path.
     */
    @Volatile
    private var linkReady = false
    /**
     * Set for the whole manual disconnect. While it is set together with STATE_DISCONNECTING,
     * failConnection is suppressed and connection-state callbacks are read only as disconnect
     * confirmations.
     */
    @Volatile
    private var manualDisconnectPending = false
    private var manualDisconnectSession = 0L
    private var manualDisconnectGatt: BluetoothGatt? = null
    private var manualDisconnectStartMs = 0L
    /**
     * Set once a session has been torn down and its listeners told. It blocks a second
     * failConnection and makes isCurrentSession false until the next connectDevice resets it.
     */
    private var disconnectHandled = false
    /**
     * Makes onLinkReady run its callbacks at most once per connect.
     */
    private var readyNotified = false
    private var connectionState = STATE_DISCONNECTED
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Selected during discovery: 1 by default, 2 for PXI, 3 for Telink, 4 for ZK and 5 for Nordic.
     * It picks the MTU to request and whether readiness waits 2 s.
     */
    @Volatile
    private var platform = 1
    /**
     * Largest passthrough payload. It is 20 until the MTU exchange, then MTU minus the 3-byte ATT
     * header, and performPassthroughWrite rejects anything larger.
     */
    @Volatile
    private var payloadSize = DEFAULT_PAYLOAD_SIZE
    /**
     * Long.MIN_VALUE means no GATT has been closed yet, so the first connect does not wait.
     */
    private var lastCloseMs = Long.MIN_VALUE
    /**
     * Only used to log how long ago a callback arrived when a GATT start call is rejected.
     */
    private var lastCallbackMs = 0L
    /**
     * Connect retries used in this connect, at most 2; reset by connectDevice but not by
     * retryConnect.
     */
    private var retryCount = 0
    /**
     * Allows one GATT cache refresh per connect attempt; a second privileged failure ends the
     * connection.
     */
    private var cacheRecoveryAttempted = false
    private var taskCounter = 0L
    private var ioTaskCounter = 0L
    /**
     * 0 or 1: whether the current init task has already used its single start retry.
     */
    private var taskRetryCount = 0
    /**
     * Each start of an init task gets a new value, so a timeout from an earlier start of the same
     * task is ignored.
     */
    private var gattAttemptCounter = 0L
    private var ioAttemptCounter = 0L
    /**
     * At most one init task is in flight; while it is set or initTasks is non-empty,
     * processIoQueue starts no I/O.
     */
    private var currentTask: GattInitTask? = null
    /**
     * The single in-flight or held I/O request, read and written under stateLock. It stays set
     * while a delayed request waits for its notBeforeMs.
     */
    private var currentIo: GattIoRequest? = null
    private val initTasks = ArrayDeque<GattInitTask>()
    private val ioQueue = ArrayDeque<GattIoRequest>()
    private var pxiCharacteristic: BluetoothGattCharacteristic? = null
    private var telinkCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Atomic because openPassthroughChannel hands out ids on the caller's thread before the
     * registration is posted.
     */
    private val channelIdCounter = AtomicLong()
    /**
     * A LinkedHashMap keeps registration order, so notify tasks for channels are queued in the
     * order the channels were opened.
     */
    private val passthroughChannels = LinkedHashMap<Long, PassthroughChannel>()
    /**
     * Idle-wait gate. While waiting or idle-ready, enqueueIo refuses work, RSSI reads fail with
     * -2, and only OTA passthrough channels may write or have their notify enabled.
     */
    @Volatile
    private var idleWaiting = false
    @Volatile
    private var idleReady = false
    private var idleCallback: ((Boolean) -> Unit)? = null
    /**
     * Each pending delayed step is kept so it can be removed with removeCallbacks; most handlers
     * also recheck the session when they run.
     */
    private var connectRunnable: Runnable? = null
    private var connectRetryRunnable: Runnable? = null
    private var connectTimeoutRunnable: Runnable? = null
    private var manualDisconnectRunnable: Runnable? = null
    private var connectSettleRunnable: Runnable? = null
    private var cacheRecoveryRunnable: Runnable? = null
    private var taskTimeoutRunnable: Runnable? = null
    private var taskRetryRunnable: Runnable? = null
    private var telinkReadyRunnable: Runnable? = null
    private var ioTimeoutRunnable: Runnable? = null
    private var delayedIoRunnable: Runnable? = null
    private var idleTimeoutRunnable: Runnable? = null

    // Binder callbacks are copied and handed over to the main thread.
    @Suppress("DEPRECATION")
    private val callback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            mainHandler.post { handleServicesDiscoveredCallback(gatt, status) }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            mainHandler.post { handleConnectionStateChange(gatt, status, newState) }
        }

        // The value is copied on the binder thread, because the same characteristic object can
        // hold a new value before the posted runnable runs; null becomes an empty array.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val uuid = characteristic.uuid
            val serviceUuid = characteristic.service.uuid
            val data = characteristic.value?.copyOf() ?: ByteArray(0)
            mainHandler.post { handleCharacteristicChanged(gatt, serviceUuid, uuid, data) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val uuid = characteristic.uuid
            val data = characteristic.value?.copyOf() ?: ByteArray(0)
            mainHandler.post { handleCharacteristicRead(gatt, uuid, data, status) }
        }

        // A write result carries no data, so only the UUIDs and status are forwarded for matching
        // against currentIo.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val uuid = characteristic.uuid
            val serviceUuid = characteristic.service.uuid
            mainHandler.post { handleCharacteristicWrite(gatt, serviceUuid, uuid, status) }
        }

        // All three UUIDs are read here so handleDescriptorWrite can match them against the
        // current ENABLE_NOTIFY task without touching the descriptor later.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val descriptorUuid = descriptor.uuid
            val characteristicUuid = descriptor.characteristic.uuid
            val serviceUuid = descriptor.characteristic.service.uuid
            mainHandler.post { handleDescriptorWrite(gatt, descriptorUuid, serviceUuid, characteristicUuid, status) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            mainHandler.post { handleMtuChanged(gatt, mtu, status) }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            mainHandler.post { handleRssiRead(gatt, rssi, status) }
        }
    }

    /**
     * Must run before connect. It keeps the application context so the singleton does not hold a
     * shorter-lived context.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = manager.adapter
    }

    fun connect(device: BleDevice) {
        mainHandler.post { connectIfIdle(bind = false, device = device) }
    }

    fun disconnectRing() {
        mainHandler.post { runManualDisconnect() }
    }

    /**
     * Runs enqueueIo on the caller's thread, so an immediate rejection reaches onWriteFailed
     * synchronously there. Results for accepted writes come later on the main thread through
     * onWriteComplete or onWriteFailed.
     */
    fun writeData(value: ByteArray) {
        if (!enqueueIo(IoType.RW_WRITE, value)) {
            ringListener?.onWriteFailed()
        }
    }

    fun requestRssi(callback: RssiCallback) {
        mainHandler.post { performRssiRead(callback) }
    }

    fun startIdleWait(callback: (Boolean) -> Unit) {
        mainHandler.post { requestStartResult(callback) }
    }

    /**
     * Stops new I/O from being accepted and lets queued I/O drain. It reports true once nothing is
     * queued or in flight, and false if the link is not ready, an idle wait is already active or
     * done, or 5 s pass. Example: with two RW writes queued, completeIo calls
     * completeIdleIfPossible after each, and the second completion invokes the callback with true.
     */
    fun requestStartResult(callback: (Boolean) -> Unit) {
        if (!linkReady || idleReady || idleWaiting) {
            callback(false)
            return
        }
        idleWaiting = true
        idleCallback = callback
        // The timeout runnable captures this callback, so a later idle wait cannot be completed by
        // an older timer's callback.
        val runnable = Runnable { onIdleTimeout(callback) }
        idleTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, 5000L)
        // Kicks the queue so draining makes progress; completeIdleIfPossible then handles a queue
        // that is already empty at once.
        processIoQueue()
        completeIdleIfPossible()
    }

    /**
     * Ends the idle state. A still-pending idle callback gets false, and notify enabling is
     * requested again for channels that are not ready in this session, which postIdleWait no
     * longer defers now that idleReady is false.
     */
    fun finishIdleWait() {
        mainHandler.post {
            idleTimeoutRunnable?.let(mainHandler::removeCallbacks)
            idleTimeoutRunnable = null
            idleCallback?.invoke(false)
            idleCallback = null
            idleWaiting = false
            idleReady = false
            if (linkReady) {
                passthroughChannels.values.forEach { channel -> postIdleWait(channel) }
            }
        }
    }

    fun requestHighPriority() {
        mainHandler.post { requestHighConnectionPriority() }
    }

    fun restoreBalanced() {
        mainHandler.post { restoreBalancedConnectionPriority() }
    }

    /**
     * An authentication failure reported from outside ends the link like any other fatal error,
     * with the given reason as a suffix.
     */
    fun reportPasswordAuthFailed(reason: String) {
        mainHandler.post { failConnection("password_auth_failed_$reason", RingBleError.PASSWORD_AUTH_FAILED) }
    }

    /**
     * A missing adapter or a SecurityException both count as disabled.
     */
    fun isBluetoothEnabled(): Boolean {
        try {
            val adapter = bluetoothAdapter
            if (adapter != null && adapter.isEnabled) {
                return true
            }
        } catch (e: SecurityException) {
            // Treated as disabled.
        }
        return false
    }

    /**
     * Returns the id at once; registration happens later on the main thread. The callback gets
     * onReady after the channel's notify is enabled on a ready link, onUnavailable if that notify
     * task fails, and onDisconnected on teardown. OTA channels are skipped when discovery
     * re-queues notify tasks, are not payload-logged, and stay usable during an idle wait.
     */
    fun openPassthroughChannel(
        serviceUuid: UUID,
        notifyUuid: UUID,
        writeUuid: UUID,
        callback: BlePassthroughCallback,
        ota: Boolean
    ): Long {
        val channelId = channelIdCounter.incrementAndGet()
        mainHandler.post { registerPassthroughChannel(channelId, serviceUuid, notifyUuid, writeUuid, callback, ota) }
        return channelId
    }

    fun writePassthrough(
        channelId: Long,
        data: ByteArray,
        callback: BlePassthroughWriteCallback
    ) {
        // Copied before posting so the caller can reuse its array while the write waits in the
        // queue.
        val copy = data.copyOf()
        mainHandler.post { performPassthroughWrite(channelId, copy, callback) }
    }

    fun closePassthroughChannel(channelId: Long) {
        mainHandler.post { removePassthroughChannel(channelId) }
    }

    /**
     * Starts only when fully idle: not disconnecting, not connecting, not ready and holding no
     * GATT. A rejected request is only logged, and no callback is invoked.
     */
    private fun connectIfIdle(bind: Boolean, device: BleDevice) {
        if (connectionState != STATE_DISCONNECTING && !connecting && !linkReady && activeGatt == null) {
            connectDevice(bind, device)
            return
        }
        log("connect_rejected reason=${if (connectionState == STATE_DISCONNECTING) "disconnect_in_progress" else "already_active"} bind=$bind")
    }

    /**
     * Resets all per-connection state, takes new requestId and sessionId values, and drops
     * leftover init and I/O (failQueuedIo fails pending external writes and RSSI reads). It then
     * checks the adapter, the enabled state and the address, and schedules connectGatt after the
     * post-close gap.
     */
    private fun connectDevice(bind: Boolean, device: BleDevice) {
        val bleMac: String? = device.bleMac
        connectedDevice = device
        manualDisconnectPending = false
        disconnectHandled = false
        readyNotified = false
        connecting = true
        linkReady = false
        platform = 1
        payloadSize = DEFAULT_PAYLOAD_SIZE
        retryCount = 0
        cacheRecoveryAttempted = false
        requestId = ++connectCounter
        sessionId = ++sessionCounter
        val nextSession = sessionId
        clearCharacteristics()
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        initTasks.clear()
        currentTask = null
        taskRetryCount = 0
        failQueuedIo()
        Constants.isTelinkOTA = false
        // Only the last two octets are logged; a value that does not split into six parts is
        // logged as invalid.
        val maskedMac = if (bleMac != null && bleMac.isNotBlank()) {
            val parts = bleMac.split(":")
            if (parts.size == 6) "XX:XX:XX:XX:${parts[4]}:${parts[5]}" else "invalid"
        } else {
            "null"
        }
        log("connect_start bind=$bind mac=$maskedMac phone=${Build.MANUFACTURER}/${Build.MODEL} android=${Build.VERSION.RELEASE} sdkInt=${Build.VERSION.SDK_INT}")
        // Fired before validation, so even an immediate failure below is preceded by a connecting
        // event.
        connectCallback?.onRingConnecting(connectedDevice)
        val adapter = bluetoothAdapter
        if (adapter == null || appContext == null) {
            failConnection("connect_context_or_adapter_unavailable", RingBleError.CONNECT_UNAVAILABLE)
            return
        }
        val enabled = try {
            adapter.isEnabled
        } catch (e: SecurityException) {
            log("bluetooth_state_permission_error message=${e.message}")
            false
        }
        if (!enabled) {
            failConnection("bluetooth_disabled", RingBleError.BLUETOOTH_DISABLED)
            return
        }
        if (bleMac.isNullOrBlank() || !BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            failConnection("connect_invalid_address", RingBleError.INVALID_ADDRESS)
            return
        }
        // The next open is held until DISCONNECT_DELAY_MS after the last close. Example: a close
        // 50 ms ago gives sinceClose 50 and a 150 ms wait; a close a second ago gives a negative
        // value that is clamped to 0; no close yet uses the full delay as sinceClose, giving 0.
        val sinceClose = if (lastCloseMs == Long.MIN_VALUE) DISCONNECT_DELAY_MS else SystemClock.elapsedRealtime() - lastCloseMs
        val waitMs = (DISCONNECT_DELAY_MS - sinceClose).coerceAtLeast(0L)
        if (waitMs > 0L) {
            setState(STATE_WAITING, "wait=${waitMs}ms")
        }
        // Captures the session so a newer connect or a teardown makes onDelayedConnect do nothing.
        val runnable = Runnable { onDelayedConnect(nextSession, bleMac) }
        connectRunnable = runnable
        mainHandler.postDelayed(runnable, waitMs)
    }

    /**
     * Opens a direct (autoConnect false) LE connection. Both an exception and a null result end in
     * CONNECT_START_FAILED. activeGatt is set before the timeout is armed, so the first callbacks
     * already match.
     */
    private fun connectGatt(connectedSession: Long, mac: String) {
        if (!isCurrentSession(connectedSession)) {
            return
        }
        val adapter = bluetoothAdapter
        val context = appContext
        if (adapter == null || context == null) {
            failConnection("connect_context_or_adapter_unavailable", RingBleError.CONNECT_UNAVAILABLE)
            return
        }
        val device = try {
            adapter.getRemoteDevice(mac)
        } catch (e: IllegalArgumentException) {
            log("connect_invalid_address message=${e.message}")
            failConnection("connect_invalid_address", RingBleError.INVALID_ADDRESS)
            return
        } catch (e: SecurityException) {
            log("connect_permission_error message=${e.message}")
            failConnection("connect_permission_denied", RingBleError.CONNECT_UNAVAILABLE)
            return
        }
        setState(STATE_CONNECTING, "connectGatt")
        val gatt = try {
            device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        } catch (e: Exception) {
            log("connect_gatt_exception type=${e::class.java.simpleName} message=${e.message}")
            null
        }
        if (gatt == null) {
            failConnection("connect_gatt_start_failed", RingBleError.CONNECT_START_FAILED)
            return
        }
        activeGatt = gatt
        log("connect_gatt_started gattId=${System.identityHashCode(gatt)}")
        scheduleConnectTimeout(connectedSession, gatt)
    }

    /**
     * A 20 s limit to reach STATE_CONNECTED. Any earlier timer is replaced, so a retry restarts
     * the full window. handleConnectionStateChange and cancelPendingCallbacks remove it.
     */
    private fun scheduleConnectTimeout(connectSession: Long, gatt: BluetoothGatt) {
        connectTimeoutRunnable?.let(mainHandler::removeCallbacks)
        connectTimeoutRunnable = null
        val runnable = Runnable { onConnectTimeout(connectSession, gatt) }
        connectTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, 20000L)
    }

    /**
     * Runs connectGatt only if the connect is still current and no manual disconnect started
     * during the wait.
     */
    private fun onDelayedConnect(connectedSession: Long, mac: String) {
        connectRunnable = null
        if (isCurrentSession(connectedSession) && connecting && !manualDisconnectPending) {
            connectGatt(connectedSession, mac)
        }
    }

    /**
     * Runs 500 ms after the connected callback. If an init task is already current, the discovery
     * task goes to the front of the queue so it runs next instead of starting alongside.
     */
    private fun onSettleDiscover(connectSession: Long, gatt: BluetoothGatt) {
        connectSettleRunnable = null
        if (isCurrentSession(connectSession) && isActiveGatt(gatt)) {
            val task = GattInitTask(++taskCounter, TaskOperation.DISCOVER_SERVICES, 0)
            if (currentTask != null) {
                initTasks.addFirst(task)
            } else {
                currentTask = task
                taskRetryCount = 0
                startCurrentTask()
            }
        }
    }

    /**
     * Checks the GATT identity as well as the session, so only the GATT this timer was armed for
     * can be failed.
     */
    private fun onConnectTimeout(connectSession: Long, gatt: BluetoothGatt) {
        connectTimeoutRunnable = null
        if (isCurrentSession(connectSession) && isActiveGatt(gatt)) {
            failConnection("connect_timeout", RingBleError.CONNECT_TIMEOUT)
        }
    }

    /**
     * Only clears the waiting state; idleReady stays false, so new I/O is accepted again.
     */
    private fun onIdleTimeout(callback: (Boolean) -> Unit) {
        idleTimeoutRunnable = null
        idleWaiting = false
        idleCallback = null
        callback(false)
    }

    /**
     * Three checks guard this timer: session, task id and attempt id. The attempt id matters
     * because a start retry reuses the same task. A discovery or notify timeout goes to
     * failCurrentTask, while an MTU timeout falls back to 20-byte payloads and continues.
     */
    private fun onTaskTimeout(timeoutSession: Long, task: GattInitTask, expectedAttempt: Long) {
        taskTimeoutRunnable = null
        if (!isCurrentSession(timeoutSession) || currentTask?.taskId != task.taskId || gattAttemptCounter != expectedAttempt) {
            return
        }
        when (task.operation) {
            TaskOperation.DISCOVER_SERVICES -> failCurrentTask("discover_timeout", RingBleError.DISCOVER_TIMEOUT)
            TaskOperation.ENABLE_NOTIFY -> {
                val label = NotifyTargetNames.label(task.notifyTarget)
                failCurrentTask("notify_descriptor_timeout_$label", RingBleError.NOTIFY_DESCRIPTOR_TIMEOUT)
            }
            TaskOperation.REQUEST_MTU -> {
                payloadSize = DEFAULT_PAYLOAD_SIZE
                log("mtu_degraded reason=timeout payload=$payloadSize")
                finishTask(task)
            }
        }
    }

    /**
     * An RSSI timeout completes with status -4 and keeps the link. An external write timeout
     * reports failure to its caller, frees the slot and lets both queues advance. Any other type
     * ends the connection, and the request is passed on so failConnection can fail it.
     */
    private fun onIoTimeout(timeoutSession: Long, request: GattIoRequest, expectedAttempt: Long) {
        ioTimeoutRunnable = null
        val stillCurrent = synchronized(stateLock) {
            currentIo === request && request.attemptId == expectedAttempt
        }
        if (!stillCurrent || !isCurrentSession(timeoutSession)) {
            return
        }
        if (request.type == IoType.READ_RSSI) {
            completeIo(request, success = false, status = -4)
            return
        }
        log("gatt_io_timeout task=${request.taskId} type=${request.type} attempt=$expectedAttempt timeout=5000ms")
        if (request.type == IoType.EXTERNAL_WRITE) {
            // The slot is cleared here and both queues are restarted, the same steps completeIo
            // takes for a failure.
            synchronized(stateLock) {
                if (currentIo === request) {
                    currentIo = null
                }
            }
            failIo(request, GATT_ERROR, graceful = true)
            startOrAdvance()
            processIoQueue()
            return
        }
        failConnection("gatt_io_timeout_${request.type}", RingBleError.GATT_IO_TIMEOUT, request)
    }

    /**
     * Handles the GATT link's state changes. During a manual disconnect, a DISCONNECTED for the
     * pending GATT completes it, a CONNECTED triggers another disconnect(), and anything else
     * waits for the 1.5 s timeout. Otherwise, a non-success status tries a connect retry before
     * failing, and a clean DISCONNECTED ends the session with DISCONNECTED.
     */
    private fun handleConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        logGattCallback(gatt, "onConnectionStateChange", "status=$status newState=$newState")
        if (!isActiveGatt(gatt)) {
            return
        }
        if (connectionState == STATE_DISCONNECTING && manualDisconnectPending) {
            when (newState) {
                BluetoothGatt.STATE_DISCONNECTED -> {
                    log("manual_disconnect_confirmed status=$status gattId=${System.identityHashCode(gatt)}")
                    if (manualDisconnectGatt !== gatt) {
                        log("manual_disconnect_callback_ignored reason=pending_gatt_mismatch gattId=${System.identityHashCode(gatt)}")
                    } else {
                        completeManualDisconnect("state_disconnected")
                    }
                }
                BluetoothGatt.STATE_CONNECTED -> {
                    log("manual_disconnect_connected_callback_ignored status=$status gattId=${System.identityHashCode(gatt)}")
                    try {
                        gatt.disconnect()
                    } catch (e: Exception) {
                        log("manual_disconnect_retry_exception type=${e::class.java.simpleName} message=${e.message}")
                    }
                }
                else -> log("manual_disconnect_callback_waiting status=$status newState=$newState gattId=${System.identityHashCode(gatt)}")
            }
            return
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Only statuses 133, 62, 8 and 257, while still connecting, get up to two retries; see
            // retryConnect.
            if (retryConnect(gatt, status, newState)) {
                return
            }
            val error = when (status) {
                8 -> RingBleError.GATT_8
                62 -> RingBleError.GATT_62
                133 -> RingBleError.GATT_133
                else -> RingBleError.GATT_ERROR
            }
            failConnection("gatt_error_$status", error)
            return
        }
        when (newState) {
            BluetoothGatt.STATE_CONNECTED -> {
                val state = connectionState
                // Only honored while connecting. A second connected callback, or one arriving
                // after discovery began, is logged and dropped.
                if (state != STATE_CONNECTING) {
                    log("duplicate_connected_callback ignored state=${StateNames.label(state)}")
                    return
                }
                connectTimeoutRunnable?.let(mainHandler::removeCallbacks)
                connectTimeoutRunnable = null
                setState(STATE_CONNECTED, "delay=500ms")
                val session = sessionId
                val runnable = Runnable { onSettleDiscover(session, gatt) }
                connectSettleRunnable = runnable
                mainHandler.postDelayed(runnable, 500L)
            }
            BluetoothGatt.STATE_DISCONNECTED -> {
                failConnection("system_disconnected", RingBleError.DISCONNECTED)
            }
        }
    }

    /**
     * Rebuilds the task list from nothing: it clears initTasks and cached characteristics and
     * requires the RW service with both characteristics. It then picks one platform in the order
     * Telink, ZK, Nordic, PXI. Queue order is RW notify, the platform notify (only Telink or PXI
     * have one), MTU, then one notify per non-OTA channel. Example: a device with RW and PXI
     * services gets platform 2 and the tasks RW notify, PXI notify, MTU, then channels.
     */
    private fun handleServicesDiscoveredCallback(gatt: BluetoothGatt, status: Int) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        logGattCallback(gatt, "onServicesDiscovered", "status=$status services=${gatt.services.size}")
        if (!isActiveGatt(gatt)) {
            return
        }
        val task = currentTask
        if (task?.operation != TaskOperation.DISCOVER_SERVICES) {
            log("stale_services_callback ignored currentTask=$task")
            return
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failCurrentTask("discover_callback_failed_$status", RingBleError.DISCOVER_FAILED)
            return
        }
        initTasks.clear()
        clearCharacteristics()
        platform = 1
        Constants.isTelinkOTA = false
        val rwServiceUuid: UUID? = RW_SERVICE_UUID
        if (rwServiceUuid == null) {
            failCurrentTask("unsupported_sdk_brand_rwfit", RingBleError.SERVICE_MISSING)
            return
        }
        val rwService = gatt.getService(rwServiceUuid)
        if (rwService == null) {
            failCurrentTask("rw_service_missing", RingBleError.SERVICE_MISSING)
            return
        }
        val rwNotify = rwService.getCharacteristic(RW_NOTIFY_UUID)
        val rwWrite = rwService.getCharacteristic(RW_WRITE_UUID)
        if (rwNotify == null || rwWrite == null) {
            failCurrentTask("rw_service_incomplete notify=${rwNotify != null} write=${rwWrite != null}", RingBleError.REQUIRED_SERVICE_INCOMPLETE)
            return
        }
        writeCharacteristic = rwWrite
        initTasks.addLast(GattInitTask(++taskCounter, TaskOperation.ENABLE_NOTIFY, 1, rwServiceUuid, RW_NOTIFY_UUID))
        val telinkService = gatt.getService(TELINK_SERVICE_UUID)
        val pxiService = gatt.getService(PXI_SERVICE_UUID)
        val zkService = gatt.getService(ZK_SERVICE_UUID)
        val nordicService = gatt.getService(NORDIC_SERVICE_UUID)
        // The first match wins, so a device exposing both the Telink and PXI services is treated
        // as Telink and PXI notifications are not enabled.
        when {
            telinkService != null -> {
                val characteristic = telinkService.getCharacteristic(TELINK_UUID)
                if (characteristic == null) {
                    failCurrentTask("required_platform_service_incomplete_telink", RingBleError.REQUIRED_SERVICE_INCOMPLETE)
                    return
                }
                platform = 3
                Constants.isTelinkOTA = true
                telinkCharacteristic = characteristic
                initTasks.addLast(GattInitTask(++taskCounter, TaskOperation.ENABLE_NOTIFY, 3, TELINK_SERVICE_UUID, TELINK_UUID))
            }
            // ZK and Nordic only set the platform; they add no notify task, and ZK changes the
            // requested MTU to 256.
            zkService != null -> platform = 4
            nordicService != null -> platform = 5
            pxiService != null -> {
                val characteristic = pxiService.getCharacteristic(PXI_UUID)
                if (characteristic == null) {
                    failCurrentTask("required_platform_service_incomplete_pxi", RingBleError.REQUIRED_SERVICE_INCOMPLETE)
                    return
                }
                platform = 2
                pxiCharacteristic = characteristic
                initTasks.addLast(GattInitTask(++taskCounter, TaskOperation.ENABLE_NOTIFY, 2, PXI_SERVICE_UUID, PXI_UUID))
            }
        }
        initTasks.addLast(GattInitTask(++taskCounter, TaskOperation.REQUEST_MTU))
        // Channels registered before discovery are picked up here; OTA channels are left out and
        // are only queued through registration or finishIdleWait.
        passthroughChannels.values.filterNot { it.ota }.forEach { channel ->
            initTasks.addLast(GattInitTask(++taskCounter, TaskOperation.ENABLE_NOTIFY, 4, channel.serviceUuid, channel.notifyUuid, channel.channelId))
        }
        log("services_ready count=${gatt.services.size} rw=true telink=${telinkService != null} pxi=${pxiService != null} zk=${zkService != null} nordic=${nordicService != null} selected=${ChipTypeNames.vendorNameOrNull(platform)} tasks=${initTasks.size}")
        // Completing the discovery task lets startOrAdvance pull the first notify task.
        finishTask(task)
    }

    /**
     * A payload size is derived from the negotiated MTU, at least 20. Example: MTU 185 gives 182
     * and MTU 23 gives 20. A failed status also gives 20, and the MTU step is never fatal.
     */
    private fun handleMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        logGattCallback(gatt, "onMtuChanged", "status=$status mtu=$mtu")
        if (!isActiveGatt(gatt)) {
            return
        }
        val task = currentTask
        if (task?.operation != TaskOperation.REQUEST_MTU) {
            log("stale_mtu_callback ignored currentTask=$task")
            return
        }
        payloadSize = if (status == BluetoothGatt.GATT_SUCCESS) {
            (mtu - ATT_HEADER_SIZE).coerceAtLeast(DEFAULT_PAYLOAD_SIZE)
        } else {
            DEFAULT_PAYLOAD_SIZE
        }
        log("mtu_complete status=$status payload=$payloadSize")
        finishTask(task)
    }

    /**
     * Completes the current ENABLE_NOTIFY task only if the descriptor is the CCCD and both the
     * service and characteristic UUIDs match the task. Any other descriptor write, such as one
     * late from an earlier task, is ignored.
     */
    private fun handleDescriptorWrite(
        gatt: BluetoothGatt,
        descriptorUuid: UUID,
        serviceUuid: UUID,
        characteristicUuid: UUID,
        status: Int
    ) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        logGattCallback(gatt, "onDescriptorWrite", "status=$status descriptor=$descriptorUuid characteristic=$characteristicUuid")
        if (!isActiveGatt(gatt)) {
            return
        }
        val task = currentTask
        if (task?.operation != TaskOperation.ENABLE_NOTIFY ||
            descriptorUuid != CCCD_UUID ||
            serviceUuid != task.serviceUuid ||
            characteristicUuid != task.characteristicUuid
        ) {
            log("stale_descriptor_callback ignored currentTask=$task")
            return
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            failCurrentTask("notify_descriptor_callback_failed_${NotifyTargetNames.label(task.notifyTarget)}_$status", RingBleError.NOTIFY_DESCRIPTOR_FAILED)
        } else {
            log("notify_enabled target=${NotifyTargetNames.label(task.notifyTarget)} task=${task.taskId}")
            finishTask(task)
        }
    }

    /**
     * Routes notifications. Channels ready in this session whose service and notify UUIDs match
     * take the data first, each receiving its own copy. Only when no channel matches does the data
     * fall through to the Telink, PXI or RW handlers, so a channel registered on the RW notify
     * characteristic takes that data away from ringListener.
     */
    private fun handleCharacteristicChanged(gatt: BluetoothGatt, serviceUuid: UUID, uuid: UUID, data: ByteArray) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        if (!isActiveGatt(gatt)) {
            logGattCallback(gatt, "onCharacteristicChanged", "uuid=$uuid ignored=true")
            return
        }
        val matchingChannels = passthroughChannels.values.filter {
            it.readySessionId == sessionId && it.serviceUuid == serviceUuid && it.notifyUuid == uuid
        }
        when {
            matchingChannels.isNotEmpty() -> matchingChannels.forEach { passthroughChannel ->
                logPassthrough(passthroughChannel, uuid, "notify <<<", data)
                passthroughChannel.callback.onData(passthroughChannel.channelId, data.copyOf())
            }
            serviceUuid == TELINK_SERVICE_UUID && uuid == TELINK_UUID -> {
                if (data.size >= 2) {
                    // The first two bytes are read little-endian; for example, bytes 06 FF 00 give
                    // opcode 0xFF06 and result byte 0.
                    val opcode = (data[0].toInt() and 0xFF) or ((data[1].toInt() and 0xFF) shl 8)
                    Logger.log(Logger.defaultLevel, TAG_OTA, "收到通知 opcode: 0x%04X".format(opcode))
                    // Only when a Telink OTA is active and the third byte exists: 0 resets the OTA
                    // and reports progress 1 and finish, while any other value resets it and
                    // reports onFail(4).
                    if (opcode == 0xFF06 && TelinkOtaManager.active && data.size >= 3) {
                        val result = data[2].toInt() and 0xFF
                        if (result == 0) {
                            Logger.log(Logger.defaultLevel, TAG_OTA, "Telink OTA成功")
                            TelinkOtaManager.reset()
                            val fileCallback = TelinkOtaManager.fileCallback
                            if (fileCallback != null) {
                                fileCallback.onProgress(1f)
                                fileCallback.onFinish()
                            }
                        } else {
                            Logger.log(Logger.defaultLevel, TAG_OTA, "Telink OTA失败, result: $result")
                            TelinkOtaManager.reset()
                            TelinkOtaManager.fileCallback?.onFail(4)
                        }
                    }
                }
            }
            serviceUuid == PXI_SERVICE_UUID && uuid == PXI_UUID -> PxiOtaService.onReceive(data)
            serviceUuid == RW_SERVICE_UUID && uuid == RW_NOTIFY_UUID -> ringListener?.onData(data)
            else -> {
                log("unregistered_notify_ignored service=$serviceUuid characteristic=$uuid size=${data.size}")
            }
        }
    }

    /**
     * Completes the current write only if the callback's characteristic is the one its type
     * expects. External writes must also match the service, since different channels may reuse a
     * characteristic UUID in other services. PXI reads are excluded because they finish through
     * onCharacteristicRead.
     */
    private fun handleCharacteristicWrite(gatt: BluetoothGatt, serviceUuid: UUID, uuid: UUID, status: Int) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        if (!isActiveGatt(gatt)) {
            logGattCallback(gatt, "onCharacteristicWrite", "uuid=$uuid status=$status ignored=true")
            return
        }
        val io = synchronized(stateLock) { currentIo }
        if (io != null && io.sessionId == sessionId && io.type != IoType.PXI_READ) {
            val expectedUuid = when (io.type) {
                IoType.RW_WRITE -> RW_WRITE_UUID
                IoType.PXI_WRITE -> PXI_UUID
                IoType.TELINK_WRITE -> TELINK_UUID
                IoType.PXI_READ -> PXI_UUID
                IoType.EXTERNAL_WRITE -> io.characteristicUuid
                IoType.READ_RSSI -> null
            }
            if (uuid == expectedUuid && (io.type != IoType.EXTERNAL_WRITE || io.serviceUuid == serviceUuid)) {
                completeIo(io, status == BluetoothGatt.GATT_SUCCESS, status)
                return
            }
        }
        log("stale_write_callback ignored uuid=$uuid status=$status currentIo=$io")
    }

    /**
     * Only a PXI read of the PXI characteristic in the current session is completed; its bytes go
     * on to completeIo as pxiData.
     */
    private fun handleCharacteristicRead(gatt: BluetoothGatt, uuid: UUID, data: ByteArray, status: Int) {
        lastCallbackMs = SystemClock.elapsedRealtime()
        logGattCallback(gatt, "onCharacteristicRead", "uuid=$uuid status=$status")
        if (!isActiveGatt(gatt)) {
            return
        }
        val io = synchronized(stateLock) { currentIo }
        if (io?.type != IoType.PXI_READ || io.sessionId != sessionId || uuid != PXI_UUID) {
            log("stale_read_callback ignored currentIo=$io")
            return
        }
        completeIo(io, status == BluetoothGatt.GATT_SUCCESS, status, data, 0)
    }

    /**
     * Matched only by GATT identity and the current request type; an RSSI result arriving when no
     * RSSI read is current is dropped without a log line.
     */
    private fun handleRssiRead(gatt: BluetoothGatt, rssi: Int, status: Int) {
        logGattCallback(gatt, "onReadRemoteRssi", "rssi=$rssi status=$status")
        if (!isActiveGatt(gatt)) {
            return
        }
        val io = synchronized(stateLock) { currentIo }
        if (io?.type != IoType.READ_RSSI) {
            return
        }
        completeIo(io, status == BluetoothGatt.GATT_SUCCESS, status, rssi = rssi)
    }

    /**
     * Moves the init queue forward after finishTask, a channel task failure and every I/O
     * completion. Init tasks wait for in-flight I/O to finish but go before queued I/O. When no
     * task is left, a ready link resumes I/O and may finish an idle wait, and a link still
     * starting begins the ready sequence.
     */
    private fun startOrAdvance() {
        if (currentTask != null) {
            return
        }
        val ioBusy = synchronized(stateLock) { currentIo != null }
        if (ioBusy) {
            return
        }
        val next = initTasks.pollFirst()
        if (next == null) {
            if (linkReady) {
                completeIdleIfPossible()
                processIoQueue()
            } else {
                startReadySequence()
            }
            return
        }
        if (currentTask != null) {
            initTasks.addFirst(next)
        } else {
            currentTask = next
            taskRetryCount = 0
            startCurrentTask()
        }
    }

    /**
     * A new attemptId and timeout are armed before the GATT call, so the timeout covers the whole
     * wait for its callback. A start call that returns false, or throws, goes to
     * handleTaskStartRejected for one retry 300 ms later. Missing services, characteristics or
     * descriptors fail the task instead.
     */
    @Suppress("DEPRECATION")
    private fun startCurrentTask() {
        val task = currentTask ?: return
        val gatt = activeGatt
        if (gatt == null) {
            failCurrentTask("gatt_missing_for_${task.operation}", RingBleError.CONNECT_UNAVAILABLE)
            return
        }
        val attemptId = ++gattAttemptCounter
        log("gatt_task_start task=${task.taskId} operation=${task.operation} target=${NotifyTargetNames.label(task.notifyTarget)} attempt=$attemptId startRetry=$taskRetryCount")
        scheduleTaskTimeout(task, attemptId)
        when (task.operation) {
            TaskOperation.DISCOVER_SERVICES -> {
                setState(STATE_DISCOVERING_SERVICES, "task=${task.taskId}")
                val accepted = try {
                    gatt.discoverServices()
                } catch (e: Exception) {
                    log("discover_exception type=${e::class.java.simpleName} message=${e.message}")
                    false
                }
                log("discover_start task=${task.taskId} accepted=$accepted")
                if (!accepted) handleTaskStartRejected(task, "discover_start_failed", RingBleError.DISCOVER_START_FAILED)
            }
            TaskOperation.ENABLE_NOTIFY -> {
                // The state is only changed before readiness, so notify tasks for channels added
                // on a ready link keep the state at READY.
                if (!linkReady) setState(STATE_ENABLING_NOTIFY, "task=${task.taskId} target=${NotifyTargetNames.label(task.notifyTarget)}")
                val service = task.serviceUuid?.let(gatt::getService)
                if (service == null) {
                    failCurrentTask("notify_service_missing_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.SERVICE_MISSING)
                    return
                }
                val characteristic = task.characteristicUuid?.let(service::getCharacteristic)
                if (characteristic == null) {
                    failCurrentTask("notify_characteristic_missing_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.NOTIFY_CHARACTERISTIC_MISSING)
                    return
                }
                // A channel also needs its write characteristic with a write or
                // write-without-response property; otherwise the channel alone is reported
                // unavailable.
                if (task.notifyTarget == 4) {
                    val channel = task.channelId?.let { passthroughChannels[it] }
                    val writeCharacteristic = channel?.writeUuid?.let(service::getCharacteristic)
                    if (writeCharacteristic == null || (writeCharacteristic.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                        failCurrentTask("external_write_characteristic_missing", RingBleError.REQUIRED_SERVICE_INCOMPLETE)
                        return
                    }
                }
                val descriptor = characteristic.getDescriptor(CCCD_UUID)
                if (descriptor == null) {
                    failCurrentTask("notify_cccd_missing_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.NOTIFY_CCCD_MISSING)
                    return
                }
                val localEnabled = try {
                    gatt.setCharacteristicNotification(characteristic, true)
                } catch (e: SecurityException) {
                    log("notify_local_security_exception target=${NotifyTargetNames.label(task.notifyTarget)} type=${e::class.java.simpleName} message=${e.message}")
                    val message = e.message
                    // A SecurityException naming BLUETOOTH_PRIVILEGED fails a channel task
                    // outright. For built-in targets it triggers one cache refresh and
                    // rediscovery. Other exceptions count as a rejected start.
                    if (message != null && message.contains("BLUETOOTH_PRIVILEGED", ignoreCase = true)) {
                        if (task.notifyTarget == 4) {
                            failCurrentTask("external_notify_permission_denied", RingBleError.NOTIFY_LOCAL_ENABLE_FAILED)
                            return
                        }
                        tryCacheRecovery(gatt, task)
                        return
                    }
                    false
                } catch (e: Exception) {
                    log("notify_local_exception target=${NotifyTargetNames.label(task.notifyTarget)} type=${e::class.java.simpleName} message=${e.message}")
                    false
                }
                log("notify_local_start task=${task.taskId} target=${NotifyTargetNames.label(task.notifyTarget)} uuid=${task.characteristicUuid} accepted=$localEnabled")
                if (!localEnabled) {
                    handleTaskStartRejected(task, "notify_local_enable_start_failed_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.NOTIFY_LOCAL_ENABLE_FAILED)
                    return
                }
                val descriptorAccepted = try {
                    val descriptorValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    // Before API 33 the value is stored on the descriptor and the boolean call is
                    // used; from 33 the value is passed directly and a status code is compared
                    // with SUCCESS.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        descriptor.setValue(descriptorValue)
                        gatt.writeDescriptor(descriptor)
                    } else {
                        gatt.writeDescriptor(descriptor, descriptorValue) == BluetoothStatusCodes.SUCCESS
                    }
                } catch (e: Exception) {
                    log("notify_descriptor_exception target=${NotifyTargetNames.label(task.notifyTarget)} message=${e.message}")
                    false
                }
                log("notify_descriptor_start task=${task.taskId} target=${NotifyTargetNames.label(task.notifyTarget)} uuid=${task.characteristicUuid} accepted=$descriptorAccepted attempt=$gattAttemptCounter")
                if (!descriptorAccepted) {
                    handleTaskStartRejected(task, "notify_descriptor_start_failed_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.NOTIFY_DESCRIPTOR_START_FAILED)
                }
            }
            TaskOperation.REQUEST_MTU -> {
                setState(STATE_REQUESTING_MTU, "task=${task.taskId}")
                // ZK devices ask for 256, all others 185. A rejected MTU start is not fatal and
                // keeps 20-byte payloads.
                val requestedMtu = if (platform == 4) 256 else 185
                val accepted = try {
                    gatt.requestMtu(requestedMtu)
                } catch (e: Exception) {
                    log("mtu_exception type=${e::class.java.simpleName} message=${e.message}")
                    false
                }
                log("mtu_start task=${task.taskId} requested=$requestedMtu accepted=$accepted")
                if (!accepted) {
                    payloadSize = DEFAULT_PAYLOAD_SIZE
                    log("mtu_degraded reason=start_rejected payload=$payloadSize")
                    finishTask(task)
                }
            }
        }
    }

    /**
     * One task timer at a time; the session is captured now, so a timer left from before a
     * reconnect does nothing.
     */
    private fun scheduleTaskTimeout(task: GattInitTask, expectedAttempt: Long) {
        cancelTaskTimeout()
        val timeoutMs = when (task.operation) {
            TaskOperation.DISCOVER_SERVICES -> 10000L
            TaskOperation.ENABLE_NOTIFY -> 8000L
            TaskOperation.REQUEST_MTU -> 5000L
        }
        val expectedSession = sessionId
        val runnable = Runnable { onTaskTimeout(expectedSession, task, expectedAttempt) }
        taskTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, timeoutMs)
    }

    /**
     * The first rejected start of a task schedules one retry of the same task after 300 ms; a
     * second rejection fails it with the given error. The timeout is cancelled because no callback
     * will come. callbackAgo and closeAgo are logged as -1 when there has been no callback or
     * close yet.
     */
    private fun handleTaskStartRejected(task: GattInitTask, reason: String, error: RingBleError) {
        if (currentTask !== task) {
            return
        }
        cancelTaskTimeout()
        val now = SystemClock.elapsedRealtime()
        val callbackAgo = if (lastCallbackMs > 0L) now - lastCallbackMs else -1L
        val closeAgo = if (lastCloseMs == Long.MIN_VALUE) -1L else now - lastCloseMs
        val pendingIo = synchronized(stateLock) {
            (if (currentIo == null) 0 else 1) + ioQueue.size
        }
        log("gatt_operation_start_rejected task=${task.taskId} operation=${task.operation} reason=$reason retry=$taskRetryCount initPending=${initTasks.size} ioPending=$pendingIo callbackAgo=${callbackAgo}ms closeAgo=${closeAgo}ms")
        if (taskRetryCount == 0) {
            taskRetryCount = 1
            val expectedSession = sessionId
            val taskId = task.taskId
            val runnable = Runnable { onTaskStartRetry(expectedSession, taskId) }
            taskRetryRunnable = runnable
            mainHandler.postDelayed(runnable, 300L)
            return
        }
        failCurrentTask("gatt_operation_start_rejected_after_retry_$reason", error)
    }

    private fun onTaskStartRetry(expectedSession: Long, taskId: Long) {
        taskRetryRunnable = null
        if (!isCurrentSession(expectedSession) || currentTask?.taskId != taskId) {
            return
        }
        startCurrentTask()
    }

    /**
     * Runs at most once per connect attempt. It calls the hidden refresh through reflection. On
     * success it drops everything discovered so far and schedules a fresh discovery 200 ms later.
     * A repeat trigger, or a refresh returning false, ends the connection with
     * BLUETOOTH_GATT_CACHE_RESTRICTED.
     */
    private fun tryCacheRecovery(gatt: BluetoothGatt, task: GattInitTask) {
        if (currentTask !== task || !isActiveGatt(gatt)) {
            return
        }
        if (cacheRecoveryAttempted) {
            log("gatt_cache_recovery_failed trigger=bluetooth_privileged target=${NotifyTargetNames.label(task.notifyTarget)} reason=already_attempted")
            failCurrentTask("notify_local_bluetooth_privileged_after_cache_recovery_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.BLUETOOTH_GATT_CACHE_RESTRICTED)
            return
        }
        cacheRecoveryAttempted = true
        val expectedSession = sessionId
        val refreshed = refreshGattCache(gatt)
        log("gatt_cache_recovery_refresh trigger=bluetooth_privileged target=${NotifyTargetNames.label(task.notifyTarget)} gattId=${System.identityHashCode(gatt)} result=$refreshed")
        if (!refreshed) {
            failCurrentTask("gatt_cache_refresh_failed_bluetooth_privileged_${NotifyTargetNames.label(task.notifyTarget)}", RingBleError.BLUETOOTH_GATT_CACHE_RESTRICTED)
            return
        }
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        initTasks.clear()
        currentTask = null
        taskRetryCount = 0
        clearCharacteristics()
        platform = 1
        Constants.isTelinkOTA = false
        setState(STATE_RECOVERING_CACHE, "trigger=bluetooth_privileged delay=200ms")
        val runnable = Runnable { onCacheRecoveryRediscover(expectedSession, gatt) }
        cacheRecoveryRunnable = runnable
        mainHandler.postDelayed(runnable, 200L)
    }

    /**
     * Same insertion rule as onSettleDiscover: discovery starts now unless another task became
     * current meanwhile, in which case it goes to the front.
     */
    private fun onCacheRecoveryRediscover(expectedSession: Long, gatt: BluetoothGatt) {
        cacheRecoveryRunnable = null
        if (isCurrentSession(expectedSession) && isActiveGatt(gatt)) {
            log("gatt_cache_recovery_rediscover trigger=bluetooth_privileged gattId=${System.identityHashCode(gatt)}")
            val task = GattInitTask(++taskCounter, TaskOperation.DISCOVER_SERVICES, 0)
            if (currentTask != null) {
                initTasks.addFirst(task)
            } else {
                currentTask = task
                taskRetryCount = 0
                startCurrentTask()
            }
        } else {
            log("gatt_cache_recovery_cancelled trigger=bluetooth_privileged recoverySession=$expectedSession gattId=${System.identityHashCode(gatt)}")
        }
    }

    private fun cancelTaskTimeout() {
        taskTimeoutRunnable?.let(mainHandler::removeCallbacks)
        taskTimeoutRunnable = null
    }

    /**
     * The identity check drops completions for a task that is no longer current. A channel task
     * records readySessionId here and signals onReady at once if the link is already ready; before
     * readiness, onLinkReady signals it instead.
     */
    private fun finishTask(task: GattInitTask) {
        if (currentTask !== task) {
            return
        }
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        log("gatt_task_finish task=${task.taskId} operation=${task.operation}")
        if (task.notifyTarget == 4) {
            task.channelId?.let { passthroughChannels[it] }?.let { channel ->
                channel.readySessionId = sessionId
                if (linkReady) {
                    channel.callback.onReady(channel.channelId)
                }
            }
        }
        currentTask = null
        taskRetryCount = 0
        startOrAdvance()
    }

    /**
     * A channel task failure stays local: the channel gets onUnavailable with the reason and the
     * queue moves on. Every other init failure ends the connection.
     */
    private fun failCurrentTask(reason: String, error: RingBleError) {
        val task = currentTask
        log("gatt_task_failed task=${task?.taskId} operation=${task?.operation} reason=$reason")
        if (task != null && task.notifyTarget == 4) {
            cancelTaskTimeout()
            taskRetryRunnable?.let(mainHandler::removeCallbacks)
            taskRetryRunnable = null
            currentTask = null
            task.channelId?.let { passthroughChannels[it] }?.let { channel ->
                channel.callback.onUnavailable(channel.channelId, reason)
            }
            startOrAdvance()
            return
        }
        failConnection(reason, error)
    }

    /**
     * Checked twice: once without the lock for a quick rejection, then again under stateLock
     * against the session captured first, so a teardown between the two checks still rejects.
     * Returns true once queued; the outcome arrives later through the request's type-specific
     * callback. The data is copied into the request.
     */
    fun enqueueIo(type: IoType, data: ByteArray): Boolean {
        if (data.isEmpty() || !linkReady || activeGatt == null || disconnectHandled || idleWaiting || idleReady) {
            log("gatt_io_rejected type=$type connected=$linkReady size=${data.size}")
            return false
        }
        val targetSession = sessionId
        val request = synchronized(stateLock) {
            if (!linkReady || activeGatt == null || targetSession != sessionId || idleWaiting || idleReady) {
                return false
            }
            GattIoRequest(taskId = ++ioTaskCounter, sessionId = targetSession, type = type, data = data.copyOf()).also { ioQueue.addLast(it) }
        }
        mainHandler.post { processIoQueue() }
        if (type == IoType.RW_WRITE) {
            log("gatt_io_enqueued task=${request.taskId} type=$type size=${data.size}")
        }
        return true
    }

    /**
     * Puts a PXI read at the front with notBeforeMs one second ahead. It does not start the queue
     * itself; completeIo, its caller, runs processIoQueue afterwards.
     */
    fun schedulePxiRead(targetSession: Long) {
        val request = synchronized(stateLock) {
            GattIoRequest(
                taskId = ++ioTaskCounter,
                sessionId = targetSession,
                type = IoType.PXI_READ,
                notBeforeMs = SystemClock.elapsedRealtime() + 1000L
            ).also { ioQueue.addFirst(it) }
        }
        log("pxi_read_scheduled task=${request.taskId} delay=1000ms")
    }

    /**
     * Hops to the main thread when needed. It starts nothing while the link is not ready or init
     * work is pending, which gives init tasks priority. Requests from older sessions are dropped,
     * and stale RSSI reads get -1 after the lock is released so no callback runs under it. A
     * request whose notBeforeMs is in the future still takes the slot and blocks others until
     * runDelayedIo starts it.
     */
    private fun processIoQueue() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { processIoQueue() }
            return
        }
        if (!linkReady || currentTask != null || initTasks.isNotEmpty()) {
            return
        }
        val staleReadRequests = mutableListOf<GattIoRequest>()
        val request = synchronized(stateLock) {
            if (currentIo != null) {
                return
            }
            var next: GattIoRequest? = null
            while (true) {
                val candidate = ioQueue.pollFirst() ?: break
                if (candidate.sessionId == sessionId) {
                    next = candidate
                    break
                }
                log("stale_gatt_io_dropped task=${candidate.taskId} type=${candidate.type}")
                if (candidate.type == IoType.READ_RSSI) {
                    staleReadRequests += candidate
                }
            }
            if (next != null) {
                currentIo = next
            }
            next
        }
        staleReadRequests.forEach { stale ->
            failIo(stale, -1, graceful = true)
        }
        if (request == null) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (request.notBeforeMs > now) {
            val runnable = Runnable { runDelayedIo(request) }
            delayedIoRunnable = runnable
            mainHandler.postDelayed(runnable, request.notBeforeMs - now)
            return
        }
        executeIo(request)
    }

    /**
     * Starts the held request only if it still owns the slot; a teardown or completion meanwhile
     * leaves nothing to do.
     */
    private fun runDelayedIo(request: GattIoRequest) {
        delayedIoRunnable = null
        val stillCurrent = synchronized(stateLock) { currentIo === request }
        if (stillCurrent) {
            executeIo(request)
        }
    }

    /**
     * Finds the characteristic for the request type. External writes look theirs up at run time,
     * and only while their channel is still registered. An RSSI read needs no characteristic.
     * attemptId is assigned before the start call. A rejected start completes with -3 for RSSI or
     * GATT_ERROR otherwise; an accepted one arms the 5 s I/O timeout.
     */
    @Suppress("DEPRECATION")
    private fun executeIo(request: GattIoRequest) {
        val stillCurrent = synchronized(stateLock) { currentIo === request }
        if (!stillCurrent || request.sessionId != sessionId) {
            return
        }
        val gatt = activeGatt
        if (gatt == null) {
            completeIo(request, false, GATT_ERROR)
            return
        }
        val characteristic = when (request.type) {
            IoType.RW_WRITE -> writeCharacteristic
            IoType.PXI_WRITE, IoType.PXI_READ -> pxiCharacteristic
            IoType.TELINK_WRITE -> telinkCharacteristic
            IoType.EXTERNAL_WRITE -> if (request.channelId?.let(passthroughChannels::containsKey) == true) {
                request.serviceUuid?.let { activeGatt?.getService(it) }?.let { service ->
                    request.characteristicUuid?.let(service::getCharacteristic)
                }
            } else {
                null
            }
            IoType.READ_RSSI -> null
        }
        if (characteristic == null && request.type != IoType.READ_RSSI) {
            log("gatt_io_characteristic_missing task=${request.taskId} type=${request.type}")
            completeIo(request, false, GATT_ERROR)
            return
        }
        val attemptId = ++ioAttemptCounter
        request.attemptId = attemptId
        val accepted = try {
            when (request.type) {
                IoType.PXI_READ -> gatt.readCharacteristic(characteristic!!)
                IoType.READ_RSSI -> gatt.readRemoteRssi()
                else -> {
                    val properties = characteristic!!.properties
                    when (request.type) {
                        IoType.RW_WRITE -> characteristic.writeType = characteristic.writeType
                        // PXI uses write-without-response only when the characteristic lacks
                        // PROPERTY_WRITE but has WRITE_NO_RESPONSE.
                        IoType.PXI_WRITE -> characteristic.writeType = if ((properties and BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 && (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        } else {
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        }
                        // Telink and external writes use write-without-response whenever the
                        // characteristic offers it.
                        IoType.TELINK_WRITE, IoType.EXTERNAL_WRITE -> characteristic.writeType = if ((properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        } else {
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        }
                        IoType.PXI_READ, IoType.READ_RSSI -> Unit
                    }
                    if (request.type == IoType.RW_WRITE) {
                        // An RW write of at least 9 bytes with 3 at index 6 and 4 at index 7 is
                        // logged as redacted instead of as hex.
                        if (request.data.size >= 9 &&
                            (request.data[6].toInt() and 255) == 3 &&
                            (request.data[7].toInt() and 255) == 4
                        ) {
                            Logger.d(TAG_RING, "write >>> [DEVICE_PASSWORD_REDACTED]")
                        } else {
                            Logger.d(TAG_RING, "write >>> ", ByteConvertUtil.bytesToHexString(request.data))
                        }
                    } else if (request.type == IoType.EXTERNAL_WRITE) {
                        request.channelId?.let { passthroughChannels[it] }?.let { channel ->
                            logPassthrough(channel, characteristic.uuid, "write >>>", request.data)
                        }
                    }
                    // From API 33 the payload goes to the new overload and the returned status
                    // code is compared; earlier versions set the value on the characteristic
                    // first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        gatt.writeCharacteristic(characteristic, request.data, characteristic.writeType) == BluetoothStatusCodes.SUCCESS
                    } else {
                        characteristic.setValue(request.data)
                        gatt.writeCharacteristic(characteristic)
                    }
                }
            }
        } catch (e: Exception) {
            log("gatt_io_exception task=${request.taskId} type=${request.type} exception=${e::class.java.simpleName} message=${e.message}")
            false
        }
        // For external writes, only non-OTA channels that are still registered are logged; a
        // missing channel makes ota null, which counts the same as OTA.
        val logEnabled = !(request.type == IoType.EXTERNAL_WRITE && request.channelId?.let { channelId -> passthroughChannels[channelId] }?.ota != false)
        if (logEnabled) {
            log("gatt_io_start task=${request.taskId} attempt=$attemptId type=${request.type} accepted=$accepted size=${request.data.size}")
        }
        if (!accepted) {
            completeIo(
                request,
                false,
                if (request.type == IoType.READ_RSSI) -3 else GATT_ERROR
            )
        } else {
            scheduleIoTimeout(request)
        }
    }

    /**
     * A 5 s timer, replacing any earlier one. It captures the attempt id, so a restart of the same
     * request invalidates it.
     */
    private fun scheduleIoTimeout(request: GattIoRequest) {
        ioTimeoutRunnable?.let(mainHandler::removeCallbacks)
        ioTimeoutRunnable = null
        val expectedSession = request.sessionId
        val expectedAttempt = request.attemptId
        val runnable = Runnable { onIoTimeout(expectedSession, request, expectedAttempt) }
        ioTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, 5000L)
    }

    /**
     * Finishes the current request once: the identity check under the lock lets only the first of
     * callback, timeout or rejection through. It clears the I/O timers, dispatches success by type
     * or hands failure to failIo, then advances init tasks, the idle wait and the I/O queue in
     * that order.
     */
    private fun completeIo(
        request: GattIoRequest,
        success: Boolean,
        status: Int,
        pxiData: ByteArray? = null,
        rssi: Int = 0
    ) {
        val removedCurrent = synchronized(stateLock) {
            if (currentIo !== request) {
                false
            } else {
                currentIo = null
                true
            }
        }
        if (!removedCurrent) {
            log("stale_gatt_io_result ignored task=${request.taskId} status=$status")
            return
        }
        ioTimeoutRunnable?.let(mainHandler::removeCallbacks)
        ioTimeoutRunnable = null
        delayedIoRunnable?.let(mainHandler::removeCallbacks)
        delayedIoRunnable = null
        if (success) {
            when (request.type) {
                IoType.PXI_READ -> PxiOtaService.onReceive(pxiData ?: ByteArray(0))
                IoType.PXI_WRITE -> {
                    // A successful 5-byte PXI write whose first byte is 0x27 queues a PXI read for
                    // one second later. Every successful PXI write then advances the frame index
                    // and sends the next frame while frames remain.
                    if (request.data.size == 5 && (request.data[0].toInt() and 0xFF) == 0x27) {
                        schedulePxiRead(request.sessionId)
                    }
                    PxiOtaService.frameIndex++
                    if (PxiOtaService.frameIndex < PxiOtaService.frameList.size) {
                        PxiOtaService.sendCommand(PxiOtaService.frameList[PxiOtaService.frameIndex])
                    }
                }
                IoType.TELINK_WRITE -> if (TelinkOtaManager.active) {
                    // Branches on the ordinal of the Telink OTA state: 1 sets the state to 3 and
                    // sends the two bytes 1 and -1, 2 or 3 send the next packet, and 4 resets the
                    // OTA and reports progress 1 and finish.
                    when (EnumOrdinals.of(TelinkOtaManager.state)) {
                        1 -> {
                            TelinkOtaManager.state = 3
                            TelinkOtaManager.send(byteArrayOf(1, -1))
                        }
                        2, 3 -> TelinkOtaManager.sendNextPacket()
                        4 -> {
                            Logger.log(Logger.defaultLevel, TAG_OTA, "Telink OTA End命令发送完成")
                            TelinkOtaManager.reset()
                            val fileCallback = TelinkOtaManager.fileCallback
                            if (fileCallback != null) {
                                fileCallback.onProgress(1f)
                                fileCallback.onFinish()
                            }
                        }
                    }
                }
                IoType.RW_WRITE -> ringListener?.onWriteComplete()
                IoType.EXTERNAL_WRITE -> request.writeCallback?.onResult(true, status)
                IoType.READ_RSSI -> try {
                    request.rssiCallback?.onRssi(rssi)
                } catch (e: Exception) {
                    log("rssi_callback_exception ${e::class.java.simpleName}")
                }
            }
        } else {
            log("gatt_io_failed task=${request.taskId} type=${request.type} status=$status started=${request.attemptId > 0L}")
            failIo(request, status, graceful = true)
        }
        startOrAdvance()
        completeIdleIfPossible()
        processIoQueue()
    }

    /**
     * graceful false only suppresses onWriteFailed for RW writes. The PXI and Telink OTA managers
     * are failed either way, and external writes and RSSI reads report failure either way.
     */
    private fun failIo(request: GattIoRequest, status: Int, graceful: Boolean) {
        when (request.type) {
            IoType.RW_WRITE -> if (graceful) ringListener?.onWriteFailed()
            IoType.PXI_WRITE -> PxiOtaService.failOta(15, "GATT operation failed, status=$status")
            IoType.PXI_READ -> PxiOtaService.failOta(15, "GATT operation failed, status=$status")
            IoType.TELINK_WRITE -> TelinkOtaManager.fail(5, "Telink OTA write failed, status=$status")
            IoType.EXTERNAL_WRITE -> request.writeCallback?.onResult(false, status)
            IoType.READ_RSSI -> try {
                request.rssiCallback?.onRssiFailed(status)
            } catch (e: Exception) {
                log("rssi_callback_exception ${e::class.java.simpleName}")
            }
        }
    }

    /**
     * Empties the queue and the current slot under the lock, then fails external writes with
     * GATT_ERROR and RSSI reads with -1 outside it. RW and OTA requests are dropped here with no
     * per-request callback.
     */
    private fun failQueuedIo() {
        ioTimeoutRunnable?.let(mainHandler::removeCallbacks)
        ioTimeoutRunnable = null
        delayedIoRunnable?.let(mainHandler::removeCallbacks)
        delayedIoRunnable = null
        val pending = synchronized(stateLock) {
            val pendingRequests = ioQueue.toList() + listOfNotNull(currentIo)
            ioQueue.clear()
            currentIo = null
            pendingRequests
        }
        pending.filter { it.type == IoType.EXTERNAL_WRITE }.forEach { it.writeCallback?.onResult(false, GATT_ERROR) }
        pending.filter { it.type == IoType.READ_RSSI }.forEach { failIo(it, -1, graceful = true) }
    }

    /**
     * Fails at once with -1 when there is no usable link or the session has been torn down. It
     * fails with -2 during an idle wait or while another RSSI read is queued or running, so only
     * one RSSI read is pending at a time. Otherwise it queues the read at the back.
     */
    private fun performRssiRead(callback: RssiCallback) {
        val unavailableStatus = if (!linkReady || activeGatt == null || disconnectHandled) {
            -1
        } else if (idleReady || idleWaiting) {
            -2
        } else {
            val queuedOrActive = synchronized(stateLock) {
                currentIo?.type == IoType.READ_RSSI || ioQueue.any { it.type == IoType.READ_RSSI }
            }
            if (queuedOrActive) {
                -2
            } else {
                null
            }
        }
        if (unavailableStatus != null) {
            try {
                callback.onRssiFailed(unavailableStatus)
            } catch (e: Exception) {
                log("rssi_callback_exception ${e::class.java.simpleName}")
            }
            return
        }
        synchronized(stateLock) {
            ioQueue.addLast(
                GattIoRequest(
                    taskId = ++ioTaskCounter,
                    sessionId = sessionId,
                    type = IoType.READ_RSSI,
                    rssiCallback = callback
                )
            )
        }
        processIoQueue()
    }

    /**
     * Channels can be registered at any time. If discovery has not yet produced the RW write
     * characteristic and the link is not ready, enabling waits for discovery to queue it;
     * otherwise a notify task is requested now.
     */
    private fun registerPassthroughChannel(
        channelId: Long,
        serviceUuid: UUID,
        notifyUuid: UUID,
        writeUuid: UUID,
        callback: BlePassthroughCallback,
        ota: Boolean
    ) {
        val channel = PassthroughChannel(channelId, serviceUuid, notifyUuid, writeUuid, callback, ota, 0L)
        passthroughChannels[channelId] = channel
        log("passthrough_registered channelId=$channelId service=$serviceUuid notify=$notifyUuid write=$writeUuid ota=$ota")
        if (!linkReady && writeCharacteristic == null) {
            log("passthrough_wait_connection channelId=$channelId")
        } else {
            postIdleWait(channel)
        }
    }

    /**
     * Queues an ENABLE_NOTIFY task for the channel unless the channel is already ready in this
     * session, already queued or current, or non-OTA while idleReady is set; then it kicks the
     * scheduler.
     */
    private fun postIdleWait(channel: PassthroughChannel) {
        if (channel.readySessionId == sessionId) {
            log("passthrough_notify_skipped channelId=${channel.channelId} reason=already_ready")
            return
        }
        val alreadyQueued = initTasks.any { it.channelId == channel.channelId } || currentTask?.channelId == channel.channelId
        if (alreadyQueued) {
            log("passthrough_notify_skipped channelId=${channel.channelId} reason=already_queued")
            return
        }
        if (idleReady && !channel.ota) {
            log("passthrough_notify_deferred channelId=${channel.channelId} reason=ota_exclusive")
            return
        }
        log("passthrough_notify_enqueued channelId=${channel.channelId} service=${channel.serviceUuid} notify=${channel.notifyUuid}")
        initTasks.addLast(
            GattInitTask(
                ++taskCounter,
                TaskOperation.ENABLE_NOTIFY,
                4,
                channel.serviceUuid,
                channel.notifyUuid,
                channel.channelId
            )
        )
        startOrAdvance()
    }

    /**
     * Rejects with GATT_ERROR when the channel is unknown or not ready in this session, the link
     * is not ready, the data is empty or longer than payloadSize, or a non-OTA channel writes
     * during an idle wait. Example: with MTU 185 accepted, 182 bytes pass and 183 fail. Accepted
     * writes go to the back of the I/O queue.
     */
    private fun performPassthroughWrite(channelId: Long, data: ByteArray, callback: BlePassthroughWriteCallback) {
        val channel = passthroughChannels[channelId]
        if (channel == null ||
            channel.readySessionId != sessionId ||
            !linkReady ||
            data.isEmpty() ||
            data.size > payloadSize ||
            (idleWaiting || idleReady) && !channel.ota
        ) {
            callback.onResult(false, GATT_ERROR)
            return
        }
        val write = GattIoRequest(
            taskId = ++ioTaskCounter,
            sessionId = sessionId,
            type = IoType.EXTERNAL_WRITE,
            data = data,
            channelId = channelId,
            serviceUuid = channel.serviceUuid,
            characteristicUuid = channel.writeUuid,
            writeCallback = callback
        )
        synchronized(stateLock) {
            ioQueue.addLast(write)
        }
        startOrAdvance()
        processIoQueue()
    }

    /**
     * Queued writes for the channel fail with GATT_ERROR. A write already in the current slot is
     * left to finish or time out normally.
     */
    private fun removePassthroughChannel(channelId: Long) {
        passthroughChannels.remove(channelId)
        val removedQueuedWrites = synchronized(stateLock) {
            val matches = ioQueue.filter { it.channelId == channelId }
            ioQueue.removeAll(matches.toSet())
            matches
        }
        removedQueuedWrites.forEach { it.writeCallback?.onResult(false, GATT_ERROR) }
        completeIdleIfPossible()
        processIoQueue()
    }

    /**
     * Telink links wait 2 s before becoming ready; all other platforms become ready immediately
     * once the init queue is empty.
     */
    private fun startReadySequence() {
        if (currentTask != null || initTasks.isNotEmpty()) {
            return
        }
        setState(STATE_PREPARING_READY, "platform=${ChipTypeNames.vendorNameOrNull(platform)}")
        val targetSession = sessionId
        if (platform != 3) {
            onLinkReady(targetSession)
            return
        }
        val runnable = Runnable { onTelinkReadyDelay(targetSession) }
        telinkReadyRunnable = runnable
        log("telink_ready_delay delay=2000ms")
        mainHandler.postDelayed(runnable, 2000L)
    }

    private fun onTelinkReadyDelay(targetSession: Long) {
        telinkReadyRunnable = null
        if (isCurrentSession(targetSession)) {
            onLinkReady(targetSession)
        }
    }

    /**
     * Runs once per connect. Order: state READY, onRingConnected, ringListener.onOpen, onReady for
     * channels whose notify finished in this session, then the I/O queue starts.
     */
    private fun onLinkReady(targetSession: Long) {
        if (!isCurrentSession(targetSession) || readyNotified || disconnectHandled) {
            return
        }
        readyNotified = true
        connecting = false
        linkReady = true
        setState(STATE_READY, "payload=$payloadSize platform=${ChipTypeNames.vendorNameOrNull(platform)}")
        connectCallback?.onRingConnected(connectedDevice)
        ringListener?.onOpen()
        passthroughChannels.values.filter { it.readySessionId == targetSession }.forEach { it.callback.onReady(it.channelId) }
        processIoQueue()
    }

    /**
     * Succeeds only when nothing is in flight and nothing is queued; it moves from waiting to
     * idleReady and reports true once.
     */
    private fun completeIdleIfPossible() {
        if (!idleWaiting) {
            return
        }
        val ready = synchronized(stateLock) { currentIo == null && ioQueue.isEmpty() }
        if (!ready) {
            return
        }
        idleTimeoutRunnable?.let(mainHandler::removeCallbacks)
        idleTimeoutRunnable = null
        idleWaiting = false
        idleReady = true
        idleCallback?.invoke(true)
        idleCallback = null
    }

    /**
     * Only asked for on a ready link; the outcome is logged and not reported to any caller.
     */
    private fun requestHighConnectionPriority() {
        val gatt = activeGatt
        val result = if (gatt == null || !linkReady) {
            "skipped not_connected"
        } else {
            try {
                val accepted = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                "requested=high accepted=$accepted"
            } catch (e: Exception) {
                "exception=${e::class.java.simpleName}"
            }
        }
        log("ota_connection_priority $result")
    }

    private fun restoreBalancedConnectionPriority() {
        val gatt = activeGatt ?: return
        if (!linkReady) {
            return
        }
        try {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
            log("ota_connection_priority restore=balanced")
        } catch (e: Exception) {
            // Ignored.
        }
    }

    /**
     * Retries only while still connecting, for statuses 133, 62, 8 or 257, with a valid address,
     * at most twice, and with no retry already pending. It closes the failed GATT and starts a new
     * session, so that GATT's callbacks and timers are ignored; requestId stays the same. The
     * delay grows with each try: 600 ms, then 1200 ms.
     */
    private fun retryConnect(gatt: BluetoothGatt, status: Int, newState: Int): Boolean {
        val device = connectedDevice
        val mac = device?.bleMac
        if (connectionState != STATE_CONNECTING ||
            !connecting ||
            linkReady ||
            readyNotified ||
            manualDisconnectPending ||
            connectRetryRunnable != null ||
            retryCount >= 2 ||
            mac.isNullOrBlank() ||
            !BluetoothAdapter.checkBluetoothAddress(mac) ||
            status != 133 && status != 62 && status != 8 && status != 257
        ) {
            log("connect_retry_skipped status=$status newState=$newState retry=$retryCount/2")
            return false
        }
        val closedSession = sessionId
        activeGatt = null
        sessionId = ++sessionCounter
        val retrySession = sessionId
        val retry = ++retryCount
        val delay = retry * 600L
        cancelPendingCallbacks()
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        initTasks.clear()
        currentTask = null
        taskRetryCount = 0
        failQueuedIo()
        clearCharacteristics()
        platform = 1
        payloadSize = DEFAULT_PAYLOAD_SIZE
        Constants.isTelinkOTA = false
        connecting = true
        linkReady = false
        setState(STATE_WAITING, "connect_retry_$retry")
        try {
            gatt.disconnect()
        } catch (e: Exception) {
            log("retry_gatt_disconnect_exception type=${e::class.java.simpleName} message=${e.message}")
        }
        try {
            gatt.close()
        } catch (e: Exception) {
            log("retry_gatt_close_exception type=${e::class.java.simpleName} message=${e.message}")
        }
        lastCloseMs = SystemClock.elapsedRealtime()
        log("connect_retry_scheduled status=$status newState=$newState closedSession=$closedSession gattId=${System.identityHashCode(gatt)} retry=$retry/2 delay=${delay}ms")
        val runnable = Runnable { onConnectRetry(retrySession, retry, mac) }
        connectRetryRunnable = runnable
        mainHandler.postDelayed(runnable, delay)
        return true
    }

    /**
     * Reopens with connectGatt directly, without the post-close gap, as long as nothing has ended
     * or finished the connect since the retry was scheduled.
     */
    private fun onConnectRetry(targetSession: Long, retry: Int, mac: String) {
        connectRetryRunnable = null
        if (!isCurrentSession(targetSession) || !connecting || linkReady || readyNotified || manualDisconnectPending) {
            log("connect_retry_cancelled retry=$retry/2")
            return
        }
        log("connect_retry_start retry=$retry/2")
        connectGatt(targetSession, mac)
    }

    /**
     * Without a GATT it reports MANUAL_DISCONNECT at once. With one, it keeps activeGatt so the
     * disconnected callback still matches, tears down tasks and I/O, and calls disconnect(). It
     * then waits up to 1.5 s for the confirmation; if disconnect() throws, it completes
     * immediately. While it waits, the DISCONNECTING state blocks new connects and suppresses
     * failConnection.
     */
    private fun runManualDisconnect() {
        if (connectionState == STATE_DISCONNECTING && manualDisconnectPending) {
            log("manual_disconnect_ignored reason=already_in_progress")
            return
        }
        manualDisconnectPending = true
        val gatt = activeGatt
        if (gatt == null) {
            failConnection("manual_disconnect", RingBleError.MANUAL_DISCONNECT)
            manualDisconnectPending = false
            return
        }
        val closedSession = sessionId
        manualDisconnectSession = closedSession
        manualDisconnectGatt = gatt
        setState(STATE_DISCONNECTING, "manual_disconnect_wait")
        cancelPendingCallbacks()
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        initTasks.clear()
        currentTask = null
        taskRetryCount = 0
        failQueuedIo()
        clearCharacteristics()
        platform = 1
        payloadSize = DEFAULT_PAYLOAD_SIZE
        Constants.isTelinkOTA = false
        connecting = false
        linkReady = false
        manualDisconnectStartMs = SystemClock.elapsedRealtime()
        try {
            gatt.disconnect()
            log("manual_disconnect_requested gattId=${System.identityHashCode(gatt)} timeout=1500ms")
        } catch (e: Exception) {
            log("manual_disconnect_exception type=${e::class.java.simpleName} message=${e.message}")
            completeManualDisconnect("disconnect_exception")
            return
        }
        val runnable = Runnable { onManualDisconnectTimeout(closedSession, gatt) }
        manualDisconnectRunnable = runnable
        mainHandler.postDelayed(runnable, 1500L)
    }

    /**
     * All six values must still describe the same pending disconnect; otherwise a newer disconnect
     * or connect owns the state and this timer does nothing.
     */
    private fun onManualDisconnectTimeout(closedSession: Long, gatt: BluetoothGatt) {
        manualDisconnectRunnable = null
        if (connectionState != STATE_DISCONNECTING ||
            !manualDisconnectPending ||
            manualDisconnectSession != closedSession ||
            manualDisconnectGatt !== gatt ||
            sessionId != manualDisconnectSession ||
            activeGatt !== manualDisconnectGatt
        ) {
            log("manual_disconnect_timeout_ignored closedSession=$closedSession gattId=${System.identityHashCode(gatt)}")
            return
        }
        log("manual_disconnect_timeout closedSession=$closedSession gattId=${System.identityHashCode(gatt)}")
        completeManualDisconnect("timeout")
    }

    /**
     * Closes the GATT without a second disconnect() and reports MANUAL_DISCONNECT to the
     * listeners. disconnectHandled is set first so timers of the closing session stop. The log
     * records the time since the disconnect request and the time spent in callbacks.
     */
    private fun completeManualDisconnect(reason: String) {
        val expectedGatt = manualDisconnectGatt
        val expectedSession = manualDisconnectSession
        val startedAt = manualDisconnectStartMs
        if (connectionState != STATE_DISCONNECTING ||
            !manualDisconnectPending ||
            expectedGatt == null ||
            expectedSession == 0L ||
            sessionId != expectedSession ||
            activeGatt !== expectedGatt
        ) {
            log("manual_disconnect_complete_ignored source=$reason closedSession=$expectedSession gattId=${expectedGatt?.let(System::identityHashCode)}")
            return
        }
        manualDisconnectRunnable?.let(mainHandler::removeCallbacks)
        manualDisconnectRunnable = null
        disconnectHandled = true
        val startedAtForCallback = SystemClock.elapsedRealtime()
        val closedSessionForLog = closeGatt(gatt = false, reason = "manual_disconnect")
        val disconnectCostMs = if (startedAt > 0L) SystemClock.elapsedRealtime() - startedAt else -1L
        setState(STATE_DISCONNECTED, "manual_disconnect")
        manualDisconnectSession = 0L
        manualDisconnectGatt = null
        manualDisconnectStartMs = 0L
        manualDisconnectPending = false
        notifyDisconnected("manual_disconnect", RingBleError.MANUAL_DISCONNECT)
        log("connect_failed closedSession=$closedSessionForLog reason=manual_disconnect error=${RingBleError.MANUAL_DISCONNECT} source=$reason disconnectCost=${disconnectCostMs}ms callbackCost=${SystemClock.elapsedRealtime() - startedAtForCallback}ms")
    }

    /**
     * Ends a session at most once: it is suppressed during a manual disconnect and after
     * disconnectHandled. A non-external request passed in is failed with graceful false after the
     * close. The final state is CONNECT_FAILED except for the MANUAL_DISCONNECT and DISCONNECTED
     * errors.
     */
    private fun failConnection(reason: String, error: RingBleError, currentWrite: GattIoRequest? = null) {
        if (connectionState == STATE_DISCONNECTING && manualDisconnectPending) {
            log("terminate_suppressed reason=manual_disconnect_in_progress incoming=$reason error=$error")
            return
        }
        if (disconnectHandled) {
            log("disconnect_callback_suppressed reason=$reason error=$error")
            return
        }
        disconnectHandled = true
        val callbackStartedAtMs = SystemClock.elapsedRealtime()
        val closedSession = closeGatt(gatt = true, reason = reason)
        if (currentWrite != null && currentWrite.type != IoType.EXTERNAL_WRITE) {
            failIo(currentWrite, GATT_ERROR, graceful = false)
        }
        notifyDisconnected(reason, error)
        setState(if (error != RingBleError.MANUAL_DISCONNECT && error != RingBleError.DISCONNECTED) STATE_CONNECT_FAILED else STATE_DISCONNECTED, reason)
        log("connect_failed closedSession=$closedSession reason=$reason error=$error callbackCost=${SystemClock.elapsedRealtime() - callbackStartedAtMs}ms")
    }

    /**
     * Order: a pending idle callback gets false, channels lose their ready session and get
     * onDisconnected, then onRingConnectFailed, ringListener.onClose, and any running PXI or
     * Telink OTA is failed.
     */
    private fun notifyDisconnected(reason: String, error: RingBleError) {
        idleTimeoutRunnable?.let(mainHandler::removeCallbacks)
        idleTimeoutRunnable = null
        idleCallback?.invoke(false)
        idleCallback = null
        idleWaiting = false
        idleReady = false
        passthroughChannels.values.forEach { channel ->
            channel.readySessionId = 0L
            channel.callback.onDisconnected(channel.channelId)
        }
        connectCallback?.onRingConnectFailed(connectedDevice, error)
        ringListener?.onClose(reason)
        if (PxiOtaService.running) {
            PxiOtaService.failOta(12, "device disconnected during OTA")
        }
        if (TelinkOtaManager.active) {
            TelinkOtaManager.fail(1, "Telink OTA disconnected")
        }
    }

    /**
     * Removes only the connect, retry, settle, cache-recovery, task and Telink-ready timers; the
     * I/O, idle and manual-disconnect timers are removed by failQueuedIo, notifyDisconnected and
     * completeManualDisconnect.
     */
    private fun cancelPendingCallbacks() {
        connectRunnable?.let(mainHandler::removeCallbacks)
        connectRunnable = null
        connectRetryRunnable?.let(mainHandler::removeCallbacks)
        connectRetryRunnable = null
        connectTimeoutRunnable?.let(mainHandler::removeCallbacks)
        connectTimeoutRunnable = null
        connectSettleRunnable?.let(mainHandler::removeCallbacks)
        connectSettleRunnable = null
        cacheRecoveryRunnable?.let(mainHandler::removeCallbacks)
        cacheRecoveryRunnable = null
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        telinkReadyRunnable?.let(mainHandler::removeCallbacks)
        telinkReadyRunnable = null
    }

    /**
     * Returns the session being closed. The session is bumped before anything else, so all work
     * tagged with it becomes stale. The gatt flag decides whether disconnect() precedes close().
     * It leaves the state at DISCONNECTING for the caller to replace, and lastCloseMs moves only
     * when a GATT was actually closed.
     */
    private fun closeGatt(gatt: Boolean, reason: String): Long {
        val closedSession = sessionId
        val gattToClose = activeGatt
        activeGatt = null
        sessionId = ++sessionCounter
        setState(STATE_DISCONNECTING, reason)
        cancelPendingCallbacks()
        cancelTaskTimeout()
        taskRetryRunnable?.let(mainHandler::removeCallbacks)
        taskRetryRunnable = null
        initTasks.clear()
        currentTask = null
        taskRetryCount = 0
        failQueuedIo()
        clearCharacteristics()
        platform = 1
        payloadSize = DEFAULT_PAYLOAD_SIZE
        Constants.isTelinkOTA = false
        connecting = false
        linkReady = false
        if (gattToClose != null) {
            if (gatt) {
                try {
                    gattToClose.disconnect()
                } catch (e: Exception) {
                    log("gatt_disconnect_exception type=${e::class.java.simpleName} message=${e.message}")
                }
            }
            try {
                gattToClose.close()
            } catch (e: Exception) {
                log("gatt_close_exception type=${e::class.java.simpleName} message=${e.message}")
            }
            lastCloseMs = SystemClock.elapsedRealtime()
            log("gatt_closed closedSession=$closedSession gattId=${System.identityHashCode(gattToClose)} reason=$reason")
        }
        return closedSession
    }

    // Hidden BluetoothGatt.refresh(), reached through reflection.
    private fun refreshGattCache(gatt: BluetoothGatt): Boolean {
        // Succeeds only when the call returns Boolean true; any reflection or invocation failure
        // is logged with its cause and gives false.
        return try {
            val refreshMethod = gatt.javaClass.getMethod("refresh")
            (refreshMethod.invoke(gatt) as? Boolean) == true
        } catch (e: Exception) {
            val cause = e.cause
            log(
                "refresh_gatt_cache_failed gattId=${System.identityHashCode(gatt)} type=${
                    e::class.java.simpleName
                } message=${e.message} causeType=${cause?.javaClass?.simpleName} causeMessage=${cause?.message}"
            )
            false
        }
    }

    /**
     * Matches by identity; a non-null mismatch is logged so stale callbacks can be traced.
     */
    private fun isActiveGatt(gatt: BluetoothGatt?): Boolean {
        val active = activeGatt
        val valid = gatt != null && active != null && gatt === active
        if (!valid && gatt != null) {
            log("stale_gatt_callback ignored callbackGatt=${System.identityHashCode(gatt)} activeGatt=${active?.let(System::identityHashCode)}")
        }
        return valid
    }

    /**
     * Session 0 never matches, and after a teardown the flag keeps the bumped session from
     * matching until connectDevice resets it.
     */
    private fun isCurrentSession(targetSession: Long): Boolean =
        targetSession != 0L && targetSession == sessionId && !disconnectHandled

    /**
     * No transition rules are enforced; the state is overwritten and the change logged.
     */
    private fun setState(newState: Int, reason: String) {
        val previous = connectionState
        connectionState = newState
        log("state ${StateNames.label(previous)}->${StateNames.label(newState)} reason=$reason")
    }

    /**
     * Data on OTA channels is never logged here.
     */
    private fun logPassthrough(channel: PassthroughChannel, uuid: UUID, direction: String, data: ByteArray) {
        if (channel.ota) {
            return
        }
        log("passthrough $direction channelId=${channel.channelId} service=${channel.serviceUuid} characteristic=$uuid size=${data.size} data=${ByteConvertUtil.bytesToHexString(data)}")
    }

    /**
     * Every line carries the connect request, session and state, so the lines of one connect can
     * be grouped.
     */
    private fun log(message: String) {
        Logger.log(Logger.defaultLevel, TAG_RING_CONNECT, "request=$requestId session=$sessionId state=${StateNames.label(connectionState)} $message")
    }

    private fun logGattCallback(gatt: BluetoothGatt, callback: String, message: String) {
        val active = activeGatt
        val accepted = active === gatt
        log("gatt_callback callback=$callback gattId=${System.identityHashCode(gatt)} active=$accepted $message")
    }

    private fun clearCharacteristics() {
        writeCharacteristic = null
        pxiCharacteristic = null
        telinkCharacteristic = null
    }

    private const val TAG_OTA = "TelinkOtaService"
    private const val TAG_RING = "RingBLE"
    private const val TAG_RING_CONNECT = "RingConnectBle"
    /**
     * The default 23-byte ATT MTU minus the 3-byte ATT header.
     */
    private const val DEFAULT_PAYLOAD_SIZE = 20
    private const val ATT_HEADER_SIZE = 3
    /**
     * Equal to BluetoothGatt.GATT_FAILURE; used as the generic failure status for I/O results.
     */
    private const val GATT_ERROR = 257
    /**
     * Minimum gap between closing one GATT and opening the next, enforced by connectDevice.
     */
    private const val DISCONNECT_DELAY_MS = 200L

    /**
     * State numbers are only compared and printed in logs; setState allows any transition.
     */
    private const val STATE_DISCONNECTED = 1
    private const val STATE_WAITING = 2
    private const val STATE_CONNECTING = 3
    private const val STATE_CONNECTED = 4
    private const val STATE_DISCOVERING_SERVICES = 5
    private const val STATE_ENABLING_NOTIFY = 6
    private const val STATE_RECOVERING_CACHE = 7
    private const val STATE_REQUESTING_MTU = 8
    private const val STATE_PREPARING_READY = 9
    private const val STATE_READY = 10
    private const val STATE_DISCONNECTING = 11
    private const val STATE_CONNECT_FAILED = 12

    /**
     * A registered passthrough target. readySessionId equals the live sessionId once its notify is
     * enabled in this session, and is reset to 0 on every disconnect.
     */
    internal data class PassthroughChannel(
        val channelId: Long,
        val serviceUuid: UUID,
        val notifyUuid: UUID,
        val writeUuid: UUID,
        val callback: BlePassthroughCallback,
        val ota: Boolean,
        var readySessionId: Long = 0L
    ) {
        override fun toString(): String =
            "PassthroughChannel(id=$channelId, serviceUuid=$serviceUuid, notifyUuid=$notifyUuid, writeUuid=$writeUuid, callback=$callback, ota=$ota, readySessionId=$readySessionId)"
    }
}
