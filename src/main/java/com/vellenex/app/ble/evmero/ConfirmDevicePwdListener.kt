/*
 * Finishes the connection handshake once the device answers the password check with its function
 * support data. The first such report marks the link connected, records the data, starts the
 * post-connect syncs and reports success through done. Function packages are not gated by the
 * confirmed flag. Each one overwrites only its own adapter field and triggers another capability
 * publish, so the adapter holds the latest of each package received so far.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 确认设备密码后的功能明细监听：首次功能明细完成握手，各功能包缓存后刷新能力发布。 */
internal class ConfirmDevicePwdListener(
    private val confirmed: AtomicBoolean,
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : IDeviceFuctionDataListener {

    // 首次功能明细：标记握手完成并触发连接后的同步动作
    override fun onFunctionSupportDataChange(functionSupport: FunctionDeviceSupportData) {
        // compareAndSet lets only the first support report through. Any later one, even with
        // different data, is ignored, and done is not called again.
        if (!confirmed.compareAndSet(false, true)) return   // 幂等：只生效一次
        // Flags are set and the watchdog cancelled before Connected is emitted and the syncs
        // start. done(true) runs only after all of them.
        adapter.handshakeDone.set(true)
        adapter.connecting.set(false)
        adapter.cancelConnectWatchdog()
        adapter.lastValidAt = Instant.now()
        adapter.lastFunctionSupport = functionSupport
        adapter.log("功能明细：$functionSupport")
        adapter.currentMac?.let { adapter.emit(VendorEvent.Connected(it)) }
        adapter.registerFindPhoneListener()
        adapter.scheduleCapabilityPublish()
        adapter.syncPersonInfo()
        adapter.syncDeviceTime()
        // 拉设备存的手动测量记录
        adapter.readDeviceManualRecords()
        done(true)
    }

    override fun onDeviceFunctionPackage1Report(p1: DeviceFunctionPackage1) {
        adapter.lastPkg1 = p1
        adapter.log("功能明细 P1：$p1")
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage2Report(p2: DeviceFunctionPackage2) {
        adapter.lastPkg2 = p2
        adapter.log("功能明细 P2：$p2")
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage3Report(p3: DeviceFunctionPackage3) {
        adapter.lastPkg3 = p3
        adapter.log("功能明细 P3：$p3")
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage4Report(p4: DeviceFunctionPackage4) {
        adapter.lastPkg4 = p4
        adapter.log("功能明细 P4：$p4")
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage5Report(p5: DeviceFunctionPackage5) {
        adapter.lastPkg5 = p5
        adapter.log("功能明细 P5：$p5")
        adapter.scheduleCapabilityPublish()
    }
}
