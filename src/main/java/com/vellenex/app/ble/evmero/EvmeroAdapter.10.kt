package com.vellenex.app.ble.evmero

import android.content.Context
import com.vellenex.app.ble.ApneaConfig
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IResponseListener
import com.evmero.protocol.listener.data.ISOSCallTimesListener
import com.evmero.protocol.listener.data.ISpo2hBreathBreakRemainListener
import com.evmero.protocol.model.datas.BreathBreakRemindData
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.enums.DeviceManualDataType
import com.evmero.protocol.model.enums.EWomenStatus
import com.evmero.protocol.model.settings.BreathBreakRemindSetting
import com.evmero.protocol.model.settings.WomenSetting
import com.evmero.protocol.shareprence.VpSpGetUtil

class EvmeroAdapter(
    private val context: Context,
) : VendorAdapter {

    companion object {
        private val V80_DECLARED_METRICS: Set<Metric> = emptySet()
    }

    // 广播事件统一用当前连接设备的 MAC。
    private var currentMac: String? = null

    /**
     * One shared instance serves every command. It only logs the code, so results are never
     * reported from here.
     */
    private val writeResponse = object : IBleWriteResponse {
        override fun onResponse(code: Int) {
            log("writeResponse code=$code")
        }
    }

    // 女性周期 / 呼吸暂停的本地缓存：listener 收到后写好这里，setter 时读它当基础对象改字段
    private var womenSetting: WomenSetting? = null
    private var apneaSetting: BreathBreakRemindSetting? = null
    private var lastFunctionSupport: FunctionDeviceSupportData? = null
    private var lastPkg1: DeviceFunctionPackage1? = null
    private var currentDeviceName: String = ""

    // --- Women health ---

    override fun readWomenConfig() {
        if (!getSupportsWomenConfig()) {
            emit(
                VendorEvent.Error(
                    source = "women",
                    msg = "当前设备不支持女性健康功能",
                ),
            )
            return
        }
        log("读取女性周期（readWomenState）")
        VPOperateManager.getInstance().readWomenState(writeResponse, womenListener())
    }

    override fun setWomenEnabled(enabled: Boolean) {
        // Unlike the read path, an unsupported device is skipped here without emitting an Error.
        if (!getSupportsWomenConfig()) return
        // Writing needs a prior readWomenConfig. The cached object is changed in place, so it
        // holds the requested status even if the device rejects it.
        val base = womenSetting ?: run {
            emit(
                VendorEvent.Error(
                    source = "women",
                    msg = "请先读取女性周期配置",
                ),
            )
            return
        }
        // Only MENES or NONE is written. Any other status read from the device is replaced.
        base.womenStatus = if (enabled) EWomenStatus.MENES else EWomenStatus.NONE
        log("设置女性周期 enabled=$enabled")
        VPOperateManager.getInstance().settingWomenState(writeResponse, womenListener(), base)

        // Success is reported as soon as the command is issued, not when the device confirms.
        // writeResponse only logs its code.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "women", true, "已保存")) }
    }

    // --- Apnea reminder ---

    override fun getSupportsApneaConfig(): Boolean =
        runCatching { vpSp().isSupportSBBR() }.getOrDefault(false)

    /**
     * Each call gets a fresh listener. Both read and write replies go through it and overwrite
     * apneaSetting.
     */
    private fun apneaListener(): ISpo2hBreathBreakRemainListener = object : ISpo2hBreathBreakRemainListener {
        override fun onSpo2hBreathBreakRemainDataChange(data: BreathBreakRemindData?) {
            if (data == null) return
            val s = BreathBreakRemindSetting().apply {
                startHour = data.startHour
                startMinute = data.startMinute
                endHour = data.endHour
                endMinute = data.endMinute
                minOxygen = data.minOxygen
                duringTime = data.duringTime
                remindTime = data.remindTime
                // The cached copy is built with oprateSetting already 1, so setApneaOpen can send
                // it back after changing only openStatus.
                oprateSetting = 1
                openStatus = data.openStatus
            }
            // The cache is updated before the MAC check, so a later setApneaOpen still has a base
            // object even when no event can be emitted.
            apneaSetting = s
            val mac = currentMac ?: return
            emit(
                VendorEvent.ApneaConfigReceived(
                    mac = mac,
                    config = ApneaConfig(
                        enabled = data.openStatus == 1,
                        startTime = "%02d:%02d".format(data.startHour, data.startMinute),
                        endTime = "%02d:%02d".format(data.endHour, data.endMinute),
                        thresholdSpo2 = data.minOxygen,
                        minsSpo2 = data.duringTime,
                    ),
                ),
            )
        }
    }

    override fun readApneaConfig() {
        if (!getSupportsApneaConfig()) {
            emit(
                VendorEvent.Error(
                    source = "apnea",
                    msg = "当前设备不支持呼吸暂停功能",
                ),
            )
            return
        }
        log("读取呼吸暂停配置（readSBBR）")
        VPOperateManager.getInstance().readSBBR(writeResponse, apneaListener())
    }

    override fun setApneaOpen(open: Boolean) {
        if (!getSupportsApneaConfig()) return
        val base = apneaSetting ?: run {
            emit(
                VendorEvent.Error(
                    source = "apnea",
                    msg = "请先读取呼吸暂停配置",
                ),
            )
            return
        }
        base.openStatus = if (open) 1 else 0
        base.oprateSetting = 1
        log("设置呼吸暂停 open=$open")
        VPOperateManager.getInstance().settingSBBR(writeResponse, apneaListener(), base)

        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "apnea", true, "已保存")) }
    }

    // --- SOS call times ---

    override fun getSupportsSosCallTimes(): Boolean =
        runCatching { vpSp().isSupportSOSContactFunction() }.getOrDefault(false)

    private fun sosCallTimesListener(): ISOSCallTimesListener = object : ISOSCallTimesListener {
        override fun onSOSCallTimesSettingSuccess(warringCallTime: Int) {
            // Every result in this listener is dropped without notice when no MAC is set.
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", true, "SOS 呼叫次数已保存：$warringCallTime")) }
        }

        override fun onSOSCallTimesSettingFailed() {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", false, "SOS 呼叫次数设置失败")) }
        }

        override fun onSOSCallTimesReadSuccess(callTime: Int, minTime: Int, maxTime: Int) {
            currentMac?.let {
                emit(
                    VendorEvent.SosCallTimesReceived(
                        mac = it,
                        callTimes = callTime,
                        minTimes = minTime,
                        maxTimes = maxTime,
                    ),
                )
            }
        }

        override fun onSOSCallTimesReadFailed() {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", false, "SOS 呼叫次数读取失败")) }
        }
    }

    override fun readSosCallTimes() {
        if (!getSupportsSosCallTimes()) {
            emit(
                VendorEvent.Error(
                    source = "sosTimes",
                    msg = "当前设备不支持 SOS 联系人能力",
                ),
            )
            return
        }
        log("读取 SOS 呼叫次数（readSOSCallTimes）")
        // This SDK call takes the listener first and writeResponse second, the reverse of the
        // other calls here.
        VPOperateManager.getInstance().readSOSCallTimes(sosCallTimesListener(), writeResponse)
    }

    override fun setSosCallTimes(times: Int) {
        if (!getSupportsSosCallTimes()) return
        log("设置 SOS 呼叫次数 times=$times")
        VPOperateManager.getInstance().setSOSCallTimes(times, sosCallTimesListener(), writeResponse)
    }

    // --- Power off / Factory / Restart ---

    override fun powerOff() {
        log("关机（powerOffDevice）")
        VPOperateManager.getInstance().powerOffDevice(writeResponse, object : IResponseListener {
            override fun response(code: Int) {
                // Only code 0 counts as success. Any other code is put into the failure message.
                currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "powerOff", code == 0, if (code == 0) "关机指令已执行" else "关机失败：$code")) }
            }
        })
    }

    override fun factoryReset() {
        log("恢复出厂（clearDeviceData）")
        // No device callback is awaited. The event only says the command was sent, unlike
        // powerOff, which reports the device response.
        VPOperateManager.getInstance().clearDeviceData(writeResponse)
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "factoryReset", true, "恢复出厂指令已下发")) }
    }

    override fun restartDevice() {
        log("复位（resetDeviceData）")
        VPOperateManager.getInstance().resetDeviceData(writeResponse)
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "restart", true, "复位指令已下发")) }
    }

    // --- One-shot 支持矩阵（能力门控）---

    override fun supportsOneShot(metric: Metric): Boolean = when (metric) {
        // One-shot MET and FATIGUE depend only on the app-detect flags. A device that only
        // supports manual or periodic recording returns false here.
        Metric.MET -> metAppDetectSupported()
        Metric.FATIGUE -> fatigueAppDetectSupported()
        Metric.HEART_RATE,
        Metric.PRESSURE,
        Metric.GSR,
        Metric.BODY_COMPOSITION,
        Metric.BLOOD_COMPONENT,
        Metric.HRV,
        Metric.SPO2,
        Metric.TEMPERATURE,
        Metric.BLOOD_PRESSURE_SYS,
        Metric.BLOOD_PRESSURE_DIA,
        Metric.BLOOD_SUGAR,
        Metric.ECG,
        Metric.BREATH_RATE,
        -> true
        // 睡眠汇总和步数不支持单次测量
        Metric.SLEEP_SUMMARY,
        Metric.STEPS,
        -> false
    }

    /**
     * Any one of the five sources is enough. Each SDK lookup that throws counts as false instead
     * of failing the whole check.
     */
    private fun fatigueSupported(): Boolean {
        val sp = lastFunctionSupport?.fatigue
        val pkg1Fatigue = lastPkg1?.fatigue
        val ftg = runCatching { vpSp().isSupportFtg() }.getOrDefault(false)
        val fatigueAppDetect = fatigueAppDetectSupported()
        val manual = manualRecordSupports(DeviceManualDataType.FATIGUE)
        // 整包位 + SDK 能力开关 + SupportReadDeviceManual（手环能手动测记下来，就有疲劳度功能）
        val ok = statusOn(sp) || statusOn(pkg1Fatigue) || ftg || fatigueAppDetect || manual
        log("疲劳度支持判定：legacy=$sp pkg1=$pkg1Fatigue isSupportFtg=$ftg isSupportFtgAppDetect=$fatigueAppDetect manual=$manual -> $ok")
        return ok
    }

    /**
     * Only a fatigue type of exactly 1 qualifies. Any other value or an exception gives false.
     */
    private fun fatigueAppDetectSupported(): Boolean =
        runCatching { vpSp().getFatigueType() == 1 }.getOrDefault(false)

    /**
     * A null list, a missing type or an exception all give false.
     */
    private fun manualRecordSupports(type: DeviceManualDataType): Boolean =
        runCatching { vpSp().getSupportReadDeviceManual()?.contains(type) == true }.getOrDefault(false)

    private fun v80Declared(metric: Metric): Boolean =
        currentDeviceName.contains("V80", ignoreCase = true) && metric in V80_DECLARED_METRICS

    /**
     * This is looked up again on every call through the application context, so capability checks
     * see whatever the SDK has stored at that moment.
     */
    private fun vpSp(): VpSpGetUtil = VpSpGetUtil.getVpSpVariInstance(context.applicationContext)

    private fun metSupported(): Boolean =
        runCatching { vpSp().isSupportMet() }.getOrDefault(false) ||
            runCatching { vpSp().isSupportMetAppDetect() }.getOrDefault(false) ||
            manualRecordSupports(DeviceManualDataType.MET)

    private fun metAppDetectSupported(): Boolean =
        runCatching { vpSp().isSupportMetAppDetect() }.getOrDefault(false)

    override fun connectedMac(): String? = currentMac
}
