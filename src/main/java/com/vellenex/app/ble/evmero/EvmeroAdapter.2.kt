package com.vellenex.app.ble.evmero

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WorkoutMetrics
import com.vellenex.app.domain.Metric
import com.google.gson.Gson
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IABleConnectStatusListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.ICameraDataListener
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.listener.data.IPttDetectListener
import com.evmero.protocol.listener.data.ISportModelStateListener
import com.evmero.protocol.model.datas.AutoMeasureData
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.datas.FunctionSocailMsgData
import com.evmero.protocol.model.datas.HealthRemind
import com.evmero.protocol.model.datas.PwdData
import com.evmero.protocol.model.enums.ESex
import com.evmero.protocol.model.enums.ESportType
import com.evmero.protocol.model.settings.BreathBreakRemindSetting
import com.evmero.protocol.model.settings.CustomSettingData
import com.evmero.protocol.model.settings.WomenSetting
import com.evmero.protocol.multi_lead.listener.IECGMultiLeadDetectListener
import java.time.Instant
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class EvmeroAdapter(
    private val context: Context,
    person: PersonInfo = PersonInfo(ESex.MAN, 175, 70, 35, 8000),
) : VendorAdapter {

    companion object {
        private const val CONNECT_TIMEOUT_MS = 25000L
        private const val DAYS_TO_READ = 3
        private const val DEFAULT_ECG_POWER = 20
        private const val DEVICE_PWD_DEFAULT = "0000"
        private const val ECG_MV_LIMIT = 10.0f
        private const val ECG_TIMEOUT_MS = 150000L
        private const val LIVE_WAVE_POINTS = 4000
        private const val MANUAL_RECORDS_LOOKBACK_DAYS = 7
        private const val MANUAL_RECORDS_TIMEOUT_MS = 45000L
        private const val MAX_ECG_GAIN = 1000
        private const val MINI_CHECKUP_TIMEOUT_MS = 180000L
        private const val ONESHOT_TIMEOUT_MS = 55000L
        private const val RECONNECT_SCAN_SECONDS = 20
        private val V80_DECLARED_METRICS = setOf(
            Metric.FATIGUE, Metric.MET, Metric.BODY_COMPOSITION,
            Metric.BLOOD_COMPONENT, Metric.GSR, Metric.STEPS,
        )
    }

    private var apneaSetting: BreathBreakRemindSetting? = null
    private var cameraListener: ICameraDataListener? = null
    private var capabilityPublish: Runnable? = null
    private var connectWatchdog: Runnable? = null
    private var ecgDone: ((Boolean) -> Unit)? = null
    private var ecgHistoryReading = false
    private var ecgListener: IECGDetectListener? = null
    private var lastCustomSetting: CustomSettingData? = null
    private var lastFunctionSupport: FunctionDeviceSupportData? = null
    private var lastPkg1: DeviceFunctionPackage1? = null
    private var lastPkg2: DeviceFunctionPackage2? = null
    private var lastPkg3: DeviceFunctionPackage3? = null
    private var lastPkg4: DeviceFunctionPackage4? = null
    private var lastPkg5: DeviceFunctionPackage5? = null
    private var lastPwdData: PwdData? = null
    private var miniCheckupListener: IMiniCheckupOptListener? = null
    private var multiLeadListener: IECGMultiLeadDetectListener? = null
    @Volatile private var oneShotStop: (() -> Unit)? = null
    private var pendingReconnect: SavedBond? = null
    private var pendingReconnectBond: SavedBond? = null
    private var pttListener: IPttDetectListener? = null
    private var reconnectWatchdog: Runnable? = null
    private var socialMsgData: FunctionSocailMsgData? = null
    private var sportRecordsReading = false
    private var womenSetting: WomenSetting? = null
    private var workoutPaused = false
    private var workoutStarted = false
    private var workoutStateListener: ISportModelStateListener? = null

    private var person = person
    private val profilePrefs: SharedPreferences by lazy { context.getSharedPreferences("user_profile", Context.MODE_PRIVATE) }

    /**
     * A missing "sex" key defaults to 1, which means MAN; any other stored value means WOMEN. The
     * fifth field keeps the constructor value.
     */
    init {
        // 以本地保存的个人资料覆盖性别/身高/体重/年龄
        this.person = this.person.copy(
            if (profilePrefs.getInt("sex", 1) == 1) ESex.MAN else ESex.WOMEN,
            profilePrefs.getInt("height", this.person.height),
            profilePrefs.getInt("weight", this.person.weight),
            profilePrefs.getInt("age", this.person.age),
        )
    }

    override val vendor = "evmero"
    override val sdkVersion = "vpbluetooth-1.20+vpprotocol-2.3.87.15"

    private var listener: ((VendorEvent) -> Unit)? = null
    private var currentMac: String? = null
    private var currentDeviceName: String = ""

    /** 单台连接互斥闸门：上一次连接尝试未结算前不再发起新连接。 */
    private val connecting = AtomicBoolean(false)
    // 正在主动重连
    private val reconnecting = AtomicBoolean(false)
    /** 握手是否已完成。 */
    private val handshakeDone = AtomicBoolean(false)
    private val pwdStarted = AtomicBoolean(false)

    private var lastValidAt: Instant? = null

    private val gson = Gson()
    private val uiHandler = Handler(Looper.getMainLooper())

    /** 最近一次自动测量结果缓存 */
    private val autoMeasureCache: MutableMap<AutoMeasureType, AutoMeasureData> = LinkedHashMap()

    init {
        VPOperateManager.getInstance().init(context.applicationContext)
        // SDK auto-connect is off, so reconnecting is handled only by this adapter.
        VPOperateManager.getInstance().setAutoConnectBTBySdk(false)
        log("SDK init 完成（autoConnectBT=false）")
    }

    // 串行命令队列：出错时上报 Error 事件
    private val serialQueue = SerialBleQueue({ op: String, e: Exception ->
        emit(VendorEvent.Error(op, e.message ?: "unknown"))
    })

    /** 通用写入回执 */
    private val writeResponse = object : IBleWriteResponse {
        // Write results are ignored; this receiver only satisfies the SDK calls that need one.
        override fun onResponse(code: Int) = Unit
    }

    /** 终端健康提醒缓存 */
    private val healthRemindCache = java.util.LinkedHashMap<Int, HealthRemind>()

    private var workoutSportType: ESportType = ESportType.OUTDOOR_WALK
    private var lastWorkoutMetrics = WorkoutMetrics()
    private val sportRecordsGuard = Handler(Looper.getMainLooper())
    /**
     * This releases the sport-records read flag when it is posted on sportRecordsGuard.
     */
    private val sportRecordsGuardReset = Runnable { sportRecordsReading = false }
    override val supportsCalibration = true

    override fun setEventListener(listener: (VendorEvent) -> Unit) {
        this.listener = listener
    }

    private fun emit(event: VendorEvent) {
        listener?.invoke(event)
    }

    private fun log(msg: String): Int =
        Log.i("VellenexBLE", "[evmero] $msg")

    override fun startScan() {
        // 切断进行中的回连
        cancelReconnectWatchdog()
        // Stops any active reconnect first, so its scan and watchdog do not compete with the
        // user-started scan.
        reconnecting.set(false)
        pendingReconnect = null
        runCatching { VPOperateManager.getInstance().stopScanDevice() }

        // 若戒指当前仍连着：先主动断开，让其恢复广播
        val wasConnected = runCatching { VPOperateManager.getInstance().isCurrentDeviceConnected }.getOrDefault(false)
        if (wasConnected) {
            log("扫描前检测到设备仍连接：先断开以恢复广播")
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            // The gates are reset here rather than waiting for the disconnect callback, so a
            // connect issued right after the scan is not rejected.
            connecting.set(false)
            handshakeDone.set(false)
            pwdStarted.set(false)
            currentMac = null
        }
        // 刚断开时多等一会再起扫
        val delay = if (wasConnected) 900L else 300L
        // The start is delayed 900 ms after a forced disconnect and 300 ms otherwise. Found
        // devices are only logged, during a 20-second window.
        uiHandler.postDelayed({
            log("startScan（20s 窗口，wasConnected=$wasConnected）")
            VPOperateManager.getInstance().startScanDevice(20, object : SearchResponse {
                override fun onSearchStarted() = Unit

                override fun onDeviceFounded(result: SearchResult) {
                    log("发现设备 name=${result.name} mac=${result.address}")
                }

                override fun onSearchStopped() = Unit

                override fun onSearchCanceled() = Unit
            })
        }, delay)
    }

    override fun stopScan() {
        VPOperateManager.getInstance().stopScanDevice()
    }

    /** 切换设备时，先断开当前设备；断连回调后再启动新设备连接。待连接的新设备存在这里。 */
    private var pendingConnect: ScannedDevice? = null

    override fun connect(device: ScannedDevice) {
        // 版本守门：仅支持 V80，其他型号直接报错返回
        if (isUnsupportedModel(device.name) ||
            isUnsupportedModel(device.model.orEmpty())
        ) {
            emit(VendorEvent.Error("connect", "当前版本仅支持 V80 戒指，请连接 V80 后再测量"))
            return
        }
        // MACs are compared ignoring case. Only a different device triggers the switch path;
        // reconnecting the same MAC goes straight to doConnect.
        if (currentMac != null && !currentMac!!.equals(device.mac, ignoreCase = true)) {
            log("切换设备：先断开上一台 $currentMac，再连 ${device.mac}")
            pendingConnect = device
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            // 兜底：3s 后仍在等待则直接连接
            uiHandler.postDelayed({
                // The fallback clears pendingConnect first, so a late disconnect callback cannot
                // connect the same device a second time. It also releases the gate, which the
                // previous device's attempt may still hold.
                if (pendingConnect != null) { val d = pendingConnect!!; pendingConnect = null; log("切换兜底：等待旧设备断连超时，直接连接 ${d.mac}"); connecting.set(false); doConnect(d) }
            }, 3000L)
            return
        }
        doConnect(device)
    }

    private fun doConnect(device: ScannedDevice, reconnect: Boolean = false) {
        // 闸门：上一次连接尝试未结算前不重复连接
        if (!connecting.compareAndSet(false, true)) {
            log("connect 被忽略：上一次连接尝试尚未结算（闸门未释放）")
            return
        }
        currentMac = device.mac
        currentDeviceName = device.name
        handshakeDone.set(false)
        pwdStarted.set(false)
        // Capability caches are per device. Clearing them stops a new device from inheriting the
        // previous device's function packages or settings.
        lastFunctionSupport = null; lastCustomSetting = null; lastPkg1 = null; lastPkg2 = null; lastPkg3 = null; lastPkg4 = null; lastPkg5 = null
        log("connect 开始 mac=${device.mac} name=${device.name} reconnect=$reconnect")
        // 关闭戒指端的连接确认提示
        runCatching { VPOperateManager.getInstance().setDeviceShowConfirm(false) }
        // The status listener is registered before connectDevice, so status changes from this
        // attempt reach it.
        VPOperateManager.getInstance().registerConnectStatusListener(device.mac, object : IABleConnectStatusListener() {
            override fun onConnectStatusChanged(mac: String, status: Int) {
                log("连接状态变更 mac=$mac status=$status")
                if (status == Constants.STATUS_DISCONNECTED) {
                    // Marking the handshake as settled means a connect watchdog that is still
                    // pending will not disconnect again or emit a second Disconnected.
                    log("已断连"); handshakeDone.set(true); connecting.set(false); cancelConnectWatchdog(); emit(VendorEvent.Disconnected(mac, lastValidAt))
                    val pc = pendingConnect
                    // Connects the queued device only when the link that dropped is the old one.
                    // The 1200 ms delay gives the old link time to finish tearing down.
                    if (pc != null && !mac.equals(pc.mac, ignoreCase = true)) {
                        pendingConnect = null; uiHandler.postDelayed({ doConnect(pc) }, 1200L)
                    }
                    // 有待回连的绑定且断开的不是它：延迟后重新扫描回连
                    pendingReconnectBond?.let { sb ->
                        if (!mac.equals(sb.mac, ignoreCase = true)) {
                            pendingReconnectBond = null
                            // Clearing currentMac keeps a later connect() from treating the
                            // reconnect target as a device switch.
                            currentMac = null
                            uiHandler.postDelayed({ startReconnectScan(sb) }, 1200L)
                        }
                    }
                }
            }
        })
        VPOperateManager.getInstance().connectDevice(device.mac, device.name, { code, profile, isAuthError ->
            if (code != 0) {
                log("IConnectResponse 失败 code=$code mac=${device.mac}")
                // The watchdog is cancelled here, so a failed connect reports one Error, not a
                // later timeout as well.
                cancelConnectWatchdog()
                connecting.set(false)
                reconnecting.set(false)
                emit(VendorEvent.Error(
                    "connect",
                    "建立连接失败（code=$code）。请确认：戒指已开机并在手机附近；" +
                        "未被其他手机或官方 HRing 占用；如已在系统蓝牙中配对，请先在系统设置中取消配对再重试。"
                ))
            }
        }, { state ->
            log("INotifyResponse state=$state")
            // The password confirm starts only once notify state 0 is reported. startPwdConfirm
            // ignores repeats within the same attempt.
            if (state == 0) startPwdConfirm()
        })
        startConnectWatchdog()
    }

    /** 通知通道就绪后触发一次密码确认（握手第一步）。 */
    private fun startPwdConfirm() {
        // pwdStarted is reset on every new attempt and by the watchdog, so each connection sends
        // confirmDevicePwd exactly once.
        if (!pwdStarted.compareAndSet(false, true)) return
        log("触发 confirmDevicePwd（握手第一步）")
        serialQueue.enqueue("confirmDevicePwd") { done -> confirmDevicePwd(done) }
    }

    private fun startConnectWatchdog() {
        // Only one watchdog is pending at a time; starting a new one drops the previous one.
        cancelConnectWatchdog()
        val r = Runnable {
            // The watchdog only acts if the handshake is still unsettled. After success or a
            // disconnect callback it does nothing.
            if (!handshakeDone.get()) {
                log("连接看门狗触发：25s 内未完成握手，释放闸门并断开半开链路")
                // The MAC is captured before it is cleared, so Disconnected can still name the
                // device. No Disconnected is emitted when no MAC was set.
                connecting.set(false); reconnecting.set(false); val mac = currentMac; currentMac = null; pwdStarted.set(false)
                runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
                if (mac != null) emit(VendorEvent.Disconnected(mac, lastValidAt))
                emit(VendorEvent.Error("connect", "连接超时（25 秒）且未完成握手。请确认戒指已开机、在手机附近，且未被其他手机或官方 HRing 连接；必要时关闭再打开手机蓝牙后重试。"))
            }
        }
        connectWatchdog = r
        uiHandler.postDelayed(r, CONNECT_TIMEOUT_MS)
    }

}
