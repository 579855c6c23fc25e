package com.vellenex.app.ble.evmero

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.ble.BlePermissions
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.listener.data.IPttDetectListener
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.multi_lead.listener.IECGMultiLeadDetectListener
import java.util.concurrent.atomic.AtomicBoolean

class EvmeroAdapter(private val context: Context) : VendorAdapter {

    companion object

    private val uiHandler: Handler
    private val serialQueue: SerialBleQueue
    internal val writeResponse: IBleWriteResponse
    internal var currentMac: String? = null
    internal val connecting = AtomicBoolean(false)
    private val reconnecting = AtomicBoolean(false)
    private val pwdStarted = AtomicBoolean(false)
    private var pendingReconnect: SavedBond? = null
    private var pendingConnect: ScannedDevice? = null
    private var pendingReconnectBond: SavedBond? = null
    private var reconnectWatchdog: Runnable? = null
    private var listener: ((VendorEvent) -> Unit)? = null
    private var capabilityPublish: Runnable? = null
    internal var ecgListener: IECGDetectListener? = null
    internal var ecgDone: ((Boolean) -> Unit)? = null
    private var multiLeadListener: IECGMultiLeadDetectListener? = null
    private var pttListener: IPttDetectListener? = null
    internal var lastFunctionSupport: FunctionDeviceSupportData? = null
    internal var lastPkg1: DeviceFunctionPackage1? = null
    internal var lastPkg2: DeviceFunctionPackage2? = null
    internal var lastPkg3: DeviceFunctionPackage3? = null
    internal var lastPkg4: DeviceFunctionPackage4? = null
    internal var lastPkg5: DeviceFunctionPackage5? = null
    override val vendor: String

    /**
     * Returns false after emitting a reconnect Error that tells the user what to do. Callers must
     * not scan or connect in that case.
     */
    private fun bleReadyForConnect(): Boolean {
        if (!BlePermissions.allGranted(context)) {
            log("重连中止：缺少蓝牙运行时权限")
            emit(
                VendorEvent.Error(
                    "reconnect",
                    "缺少「附近的设备」权限，无法扫描/连接设备。请到系统设置 > 应用 > 示例应用 > 权限中允许「附近的设备」，或在设备页重新扫描授权。",
                ),
            )
            return false
        }
        // A missing service or adapter is reported the same way as Bluetooth being off.
        val m = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = m?.adapter
        if (adapter == null || !adapter.isEnabled) {
            log("重连中止：手机蓝牙未开启")
            emit(VendorEvent.Error("reconnect", "手机蓝牙未开启。请先打开系统蓝牙，再点击「重新连接」。"))
            return false
        }
        return true
    }

    private fun startReconnectScan(saved: SavedBond) {
        if (reconnecting.get()) {
            // 防重复扫描：上一轮重连扫描未结束时，先停掉旧扫描，避免两个扫描回调交叉
            log("reconnect 覆盖：上一轮重连扫描未结束，先停止旧扫描")
            cancelReconnectWatchdog()
            runCatching { VPOperateManager.getInstance().stopScanDevice() }
            // 清掉旧的 pendingReconnect，避免旧扫描回调处理已废弃引用
            pendingReconnect = null
        }
        reconnecting.set(true)
        pendingReconnect = saved
        log("reconnect 开始：先扫描匹配 name=${saved.name} mac=${saved.mac}")
        cancelReconnectWatchdog()
        val watchdog =
            Runnable pwd@{
                // Clears the flag first so that a late onSearchStopped fails its compareAndSet and
                // cannot start a second connect.
                reconnecting.set(false)
                val s = pendingReconnect ?: return@pwd
                pendingReconnect = null
                log("reconnect 扫描兜底触发：窗口内未收到停止回调，回退直连 mac=${s.mac}")
                runCatching { VPOperateManager.getInstance().stopScanDevice() }
                // Falls back to the saved MAC with rssi 0, since no advertisement was seen.
                doConnect(
                    ScannedDevice(
                        mac = s.mac,
                        name = s.name,
                        vendor = vendor,
                        model = s.model,
                        rssi = 0,
                        firmware = s.firmware,
                    ),
                    forReconnect = true,
                )
            }
        reconnectWatchdog = watchdog
        // 21.5 s, just past the 20 passed to startScanDevice, so onSearchStopped normally arrives
        // first. This runs only if that callback never comes.
        uiHandler.postDelayed(watchdog, 21500L)
        VPOperateManager.getInstance()
            .startScanDevice(
                /* setTime = */ 20,
                /* searchResponse = */ object : SearchResponse {
                    override fun onSearchStarted() = Unit

                    override fun onDeviceFounded(device: SearchResult) {
                        val s = pendingReconnect ?: return
                        // 命中条件：① MAC 完全相等；② 设备广播名与保存记录名相同（忽略大小写）。
                        // 命中广播名且 MAC 不同时，把新 MAC 通过 AddressMigrated 事件回传。
                        val mac = device.address
                        val advName = device.name?.trim().orEmpty()
                        val savedName = s.name.trim()
                        // 广播名为空或为威泊泛化占位名时跳过广播名匹配，防止误命中。
                        val nameMatched =
                            advName.isNotEmpty() &&
                                !isGenericEvmeroName(advName) &&
                                advName.equals(savedName, ignoreCase = true)
                        // Matches on an equal MAC (ignoring case) or on an accepted broadcast
                        // name. Anything else keeps the scan running.
                        if (!mac.equals(s.mac, ignoreCase = true) && !nameMatched) return
                        // Cleared before stopping the scan, so more results delivered during the
                        // stop return early and connect only once.
                        pendingReconnect = null
                        cancelReconnectWatchdog()
                        // 命中即停，避免继续耗电。
                        reconnecting.set(false)
                        VPOperateManager.getInstance().stopScanDevice()
                        // The MAC differs, so the match was by name only. AddressMigrated is
                        // emitted before connecting to the new address.
                        if (!mac.equals(s.mac, ignoreCase = true)) {
                            log("reconnect 命中但地址变更：${s.mac} → $mac")
                            emit(VendorEvent.AddressMigrated(originMac = s.mac, migratedMac = mac))
                        } else {
                            log("reconnect 命中：mac=$mac name=${device.name}")
                        }
                        doConnect(
                            ScannedDevice(
                                mac = mac,
                                name = device.name ?: s.name,
                                vendor = vendor,
                                model = s.model,
                                rssi = device.rssi,
                                firmware = s.firmware,
                            ),
                            forReconnect = true,
                        )
                    }

                    override fun onSearchStopped() {
                        // Only the first path to flip the flag proceeds. A hit in onDeviceFounded
                        // or the watchdog has already cleared it, so the stop caused by
                        // stopScanDevice does nothing here.
                        if (!reconnecting.compareAndSet(true, false)) return
                        cancelReconnectWatchdog()
                        val s = pendingReconnect ?: return
                        pendingReconnect = null
                        log("reconnect 扫描未发现设备，回退直连 mac=${s.mac}")
                        doConnect(
                            ScannedDevice(
                                mac = s.mac,
                                name = s.name,
                                vendor = vendor,
                                model = s.model,
                                rssi = 0,
                                firmware = s.firmware,
                            ),
                            forReconnect = true,
                        )
                    }

                    override fun onSearchCanceled() {
                        cancelReconnectWatchdog()
                        reconnecting.set(false)
                    }
                },
            )
    }

    private fun isGenericEvmeroName(name: String): Boolean {
        val n = name.trim().lowercase()
        // Names that many devices broadcast, such as "Evmero Device", "null" or anything starting
        // with "unknown". Matching on them could connect to the wrong watch.
        return n.isBlank() || n == "evmero device" || n == "null" || n.startsWith("unknown")
    }

    /**
     * Local queue, watchdogs and pending state are reset even when no device is connected. The
     * watch is only told to disconnect when currentMac is set.
     */
    override fun disconnect() {
        serialQueue.clear()
        cancelConnectWatchdog()
        cancelReconnectWatchdog()
        pwdStarted.set(false)
        connecting.set(false)
        reconnecting.set(false)
        pendingReconnect = null
        pendingConnect = null
        pendingReconnectBond = null
        ecgListener = null
        ecgDone = null
        multiLeadListener = null
        pttListener = null
        val mac = currentMac
        if (mac != null) {
            VPOperateManager.getInstance().disconnectWatch(writeResponse)
        }
    }

    /**
     * The scan and connection are torn down first, and only then is the listener dropped.
     */
    override fun release() {
        stopScan()
        disconnect()
        listener = null
    }

    internal fun scheduleCapabilityPublish() {
        // Debounce. Each call cancels the pending publish, so callbacks at 0, 200 and 400 ms
        // produce one CapabilitiesReady at 1000 ms.
        capabilityPublish?.let(uiHandler::removeCallbacks)
        val publish =
            Runnable pub@{
                capabilityPublish = null
                // Nothing is published until the base support data exists. The extra packages
                // alone are not enough.
                val fn = lastFunctionSupport ?: return@pub
                val caps = mapCapabilities(fn, lastPkg1, lastPkg2, lastPkg3, lastPkg4, lastPkg5)
                log(
                    "功能合并：支持 ${caps.count { it.supported }} 项 / 共 ${caps.size} 项 → " +
                        caps.filter { it.supported }.joinToString(" / ") { it.display },
                )
                // HRV 多通道对比日志：每个通道的最终采纳状态一目了然，定位"哪一条支持了"。
                val hrvLegacy = lastFunctionSupport?.hrvFunction
                val hrvPkg2 = lastPkg2?.hrvFunction
                val appDetectLegacy = lastFunctionSupport?.hrvAppDetectFunction
                val appDetectPkg2 = lastPkg2?.hrvAppDetectFunction
                val allDayLegacy = lastFunctionSupport?.allDayHrvFunc
                log(
                    "HRV 通道核对：HRV功能=${chooseStatus(hrvLegacy, hrvPkg2)} / " +
                        "App端HRV检测=${chooseStatus(appDetectLegacy, appDetectPkg2)} / " +
                        "全天HRV=${chooseStatus(allDayLegacy, null)}",
                )
                // If no device address is known, the capabilities are computed and logged but not
                // emitted.
                currentMac?.let { mac ->
                    emit(VendorEvent.CapabilitiesReady(address = mac, capabilities = caps))
                }
            }
        capabilityPublish = publish
        uiHandler.postDelayed(publish, 600L)
    }

    // pkg 非 null 且非 UNKONW 时优先采用，否则回退 legacy。
    private fun chooseStatus(
        legacy: EFunctionStatus?,
        pkg: EFunctionStatus?,
    ): EFunctionStatus? {
        // A package value of null or UNKONW counts as absent. So chooseStatus(SUPPORT, UNKONW)
        // returns SUPPORT, and chooseStatus(null, UNKONW) returns null.
        val pick = pkg?.takeIf { it != EFunctionStatus.UNKONW } ?: return legacy
        return pick
    }

    private fun statusOn(s: EFunctionStatus?): Boolean {
        // null and UNKONW both count as unsupported.
        return s != null && s != EFunctionStatus.UNSUPPORT && s != EFunctionStatus.UNKONW
    }

    // pkg 非 null 且非 0 时优先采用，否则回退 legacy。
    private fun chooseInt(
        legacy: Int,
        pkg: Int?,
    ): Int {
        // 0 counts as absent. chooseInt(3, 0) is 3, and chooseInt(3, 5) is 5.
        if (pkg != null && pkg != 0) return pkg
        return legacy
    }

}
