package com.vellenex.app.ble.evmero

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IDeviceManualDetectDataListener
import com.evmero.protocol.model.datas.IBloodComposition
import com.evmero.protocol.model.datas.IBloodGlucose
import com.evmero.protocol.model.datas.IBloodOxygen
import com.evmero.protocol.model.datas.IBloodPressure
import com.evmero.protocol.model.datas.IBodyComponent
import com.evmero.protocol.model.datas.IDeviceManualData
import com.evmero.protocol.model.datas.IHRV
import com.evmero.protocol.model.datas.IHeartRate
import com.evmero.protocol.model.datas.IMet
import com.evmero.protocol.model.datas.IMiniCheckupResult
import com.evmero.protocol.model.datas.ISkinElectricity
import com.evmero.protocol.model.datas.IStress
import com.evmero.protocol.model.datas.ITemperature
import com.evmero.protocol.model.datas.MiniCheckupDetailData
import com.evmero.protocol.model.datas.MiniCheckupResultData
import com.evmero.protocol.model.enums.DeviceManualDataType
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

class EvmeroAdapter(private val context: Context) : VendorAdapter {

    private val serialQueue = SerialBleQueue("Evmero")
    private val connecting = AtomicBoolean(false)
    private val handshakeDone = AtomicBoolean(false)
    private val pwdStarted = AtomicBoolean(false)
    private var pendingReconnect: SavedBond? = null
    /** 切换设备时：先断开旧连接，暂存新目标，延时后再扫描重连 */
    private var pendingReconnectBond: SavedBond? = null
    private var currentMac: String? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    private val writeResponse = object : IBleWriteResponse {
        override fun onResponse(code: Int) = Unit
    }
    /** 最近一次得到有效数据的时间 */
    private var lastValidAt: Instant? = null
    private var miniCheckupListener: IMiniCheckupOptListener? = null

    /** 微体检收尾：只执行一次，先把进度推到 100，再回调结果。 */
    private fun runMiniCheckupFinish(finished: AtomicBoolean, onResult: (Boolean) -> Unit, ok: Boolean) {
        // Only the first caller gets past this check, so progress 100 and onResult fire once even
        // if both success and failure paths call in. The 100 is reported under HEART_RATE, and
        // only when a device MAC is known.
        if (finished.compareAndSet(false, true)) {
            currentMac?.let { emit(VendorEvent.OneShotProgress(it, Metric.HEART_RATE, 100)) }
            onResult(ok)
        }
    }

    override fun stopMiniCheckup() {
        val listener = miniCheckupListener
        if (listener == null) {
            emit(VendorEvent.Error("miniCheckup", "当前无进行中的微体检"))
            return
        }
        // Stopping needs the same listener that started the checkup. It is cleared afterwards, so
        // a second stop reports "no checkup running" instead of calling the SDK.
        VPOperateManager.getInstance().stopMiniCheckup(writeResponse, listener)
        miniCheckupListener = null
    }

    /**
     * 读取设备端保存的手动检测记录（SDK readDeviceManualData，回调
     * IDeviceManualDetectDataListener）。
     *
     * 以上次保存的读取时间为起点（首次按近 7 天）。
     */
    override fun readDeviceManualRecords() {
        // The callback must call done exactly once, or the serial queue holds every later job
        // until the 45 s limit runs out.
        serialQueue.enqueue("manualRecords", 45_000L) { done ->
            fun batch(samples: List<Sample>) {
                val mac = currentMac
                if (mac != null && samples.isNotEmpty()) emitMiniCheckupBatch(mac, samples)
            }

            // Guards done: onRangeResult and onError may both arrive, or one may arrive twice, and
            // only the first may finish the queue job.
            val done2 = AtomicBoolean(false)
            val stubTypes = listOf(
                DeviceManualDataType.BLOOD_PRESSURE,
                DeviceManualDataType.HEART_RATE,
                DeviceManualDataType.BLOOD_GLUCOSE,
                DeviceManualDataType.STRESS,
                DeviceManualDataType.BLOOD_OXYGEN,
                DeviceManualDataType.BODY_TEMPERATURE,
                DeviceManualDataType.MET,
                DeviceManualDataType.HRV,
                DeviceManualDataType.BLOOD_COMPOSITION,
                DeviceManualDataType.MINI_CHECKUP,
                DeviceManualDataType.FATIGUE,
                DeviceManualDataType.SKIN_CONDUCTANCE,
            )
            // 设备声明了可读类型时取交集；未声明时按 isSupportReadDeviceManual 决定读全集或不读。
            val capable = runCatching { vpSp().supportReadDeviceManual }.getOrNull().orEmpty()
            // True when the device listed readable types. The result keeps stubTypes order.
            val vpUnknown = capable.isNotEmpty()
            val isSupport = runCatching { vpSp().isSupportReadDeviceManual }.getOrDefault(false)
            // A non-empty declared list gives the intersection. An empty list with isSupport false
            // gives nothing. An empty list with isSupport true gives all twelve types. If a read
            // throws, it counts as empty or false.
            val types = when {
                vpUnknown -> stubTypes.filter { it in capable }
                !isSupport -> emptyList()
                else -> stubTypes
            }
            log("设备端手动记录：请求 types=${types.map { it.name }}（设备声明 ${capable.map { it.name }}）")
            // Nothing is sent to the device; the queue job ends with false.
            if (types.isEmpty()) {
                log("设备端手动记录：设备未声明可读取类型，跳过")
                done(false); return@enqueue
            }
            val listener = object : IDeviceManualDetectDataListener {
                override fun onRangeResult(records: MutableList<out IDeviceManualData>?) {
                    var mapped = 0
                    for (record in records.orEmpty()) {
                        when (record) {
                            is IBloodPressure -> {
                                // Systolic and diastolic share one timestamp so the pair stays
                                // matched. In this listener, only blood pressure updates
                                // lastValidAt.
                                val ts = recordInstant(record.timeStamp)
                                batch(listOf(
                                    Sample(Metric.BLOOD_PRESSURE_SYS, record.sbp.toDouble(), ts,
                                        SampleOrigin.REALTIME, true),
                                    Sample(Metric.BLOOD_PRESSURE_DIA, record.dbp.toDouble(), ts,
                                        SampleOrigin.REALTIME, true),
                                ))
                                lastValidAt = ts
                                mapped++
                            }
                            is IHeartRate ->
                                if (record.heartRateValue > 0) {
                                    batch(listOf(
                                        Sample(Metric.HEART_RATE, record.heartRateValue.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is IBloodGlucose ->
                                // bgValue 经 bloodGlucoseMmol 换算为 mmol/L。
                                if (record.bgValue > 0) {
                                    batch(listOf(
                                        Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(record.bgValue.toFloat()),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is IStress -> {
                                // Stress and fatigue are checked separately, so one record can add
                                // 0, 1 or 2 to mapped.
                                if (record.stressData in 1..100) {
                                    batch(listOf(
                                        Sample(Metric.PRESSURE, record.stressData.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                                if (record.fatigueData in 1..100) {
                                    batch(listOf(
                                        Sample(Metric.FATIGUE, record.fatigueData.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            }
                            is IBloodOxygen ->
                                if (record.value > 0) {
                                    batch(listOf(
                                        Sample(Metric.SPO2, record.value.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is ITemperature -> {
                                // Converted before the range check, so the 30–45 limit applies to
                                // the Celsius value.
                                val temp = temperatureCelsius(record.temperatureData.toDouble())
                                // 体温只接受 30~45℃。
                                if (temp in 30.0..45.0) {
                                    batch(listOf(
                                        Sample(Metric.TEMPERATURE, temp, recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            }
                            is IHRV -> if (record.hrv in 1..150) {
                                batch(listOf(
                                    Sample(Metric.HRV, record.hrv.toDouble(), recordInstant(record.timeStamp),
                                        SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            is IMet -> if (record.coefficient > 0) {
                                batch(listOf(
                                    Sample(Metric.MET, record.coefficient.toDouble(), recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            // 血液成分取尿酸（µmol/L）作为样本值，其余项作 vendorExtra。
                            is IBloodComposition -> if (record.uricAccid > 0f) {
                                batch(listOf(
                                    Sample(Metric.BLOOD_COMPOSITION, uricAcidUmol(record.uricAccid),
                                        recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            is IMiniCheckupResult -> {
                                // The sample value is always 100.0 with unit "分". The measured
                                // items are kept only in extraJson.
                                batch(listOf(
                                    Sample(Metric.MINI_CHECKUP, 100.0, recordInstant(record.timeStamp),
                                        SampleOrigin.REALTIME, true, unit = "分", extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            // sympatheticActivity>0 视为有效测量，其余项作 vendorExtra。
                            is ISkinElectricity -> if (record.sympatheticActivity > 0) {
                                batch(listOf(
                                    Sample(Metric.GSR, record.sympatheticActivity.toDouble(),
                                        recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            // 身体成分只记日志，不生成样本。
                            is IBodyComponent -> if (vendorExtraJson(record) != "{}") {
                                // mapped is not increased here, so body components never count
                                // toward the logged total.
                                log("身体成分(不入库) ts=${record.timeStamp} ${bodyComponentExtra(record)}（待 SDK 核实官方推荐展示字段）")
                            }
                        }
                    }
                    // -1 in the log means the callback gave null, not an empty list.
                    log("设备端 onRangeResult：回调 ${records?.size ?: -1} 条 → 映射 $mapped 个样本")
                    if (done2.compareAndSet(false, true)) done(true)
                }
                override fun onError(code: Int) {
                    log("设备端 readDeviceManualData onError=$code")
                    if (done2.compareAndSet(false, true)) done(false)
                }
            }
            // options 传空列表。
            val since = manualReadSince()
            log("设备端手动记录下发：since=$since types=${types.map { it.name }} options=[]")
            // The write response is only logged; records arrive later through the listener.
            VPOperateManager.getInstance().readDeviceManualData(
                object : IBleWriteResponse {
                    override fun onResponse(code: Int) { log("厂商 BleWriteResponse code=$code") }
                },
                since,
                types,
                emptyList(),
                listener,
            )
        }
    }

    private fun recordInstant(raw: Int): Instant {
        val now = Instant.now().epochSecond
        val t = raw.toLong()
        // Accepted range runs from 1_600_000_000 to now + 172800 s (2 days of clock skew). For
        // example, raw 1_700_000_000 is kept as is, while raw 5 or any negative value becomes the
        // current time.
        return if (t in 1_600_000_000..(now + 2 * 24 * 3600)) Instant.ofEpochSecond(t) else {
            // Zero is treated as "no time" and is replaced without a log line.
            if (t != 0L) log("设备记录时间戳异常（$t），改用当前时间")
            Instant.now()
        }
    }

    // ---------------- MET ----------------

    private fun metFromCadence(stepsPerFiveMin: Int): Double {
        // Steps per 5 minutes become steps per minute. For example, 450 gives 90 spm and MET 3.3.
        // Negative counts become 0 and give 1.0.
        val spm = (stepsPerFiveMin.coerceAtLeast(0)) / 5.0
        return when {
            // Each upper bound is exclusive, so exactly 100 spm falls into 3.8.
            spm < 30 -> 1.0
            spm < 60 -> 2.0
            spm < 80 -> 2.5
            spm < 100 -> 3.3
            spm < 120 -> 3.8
            spm < 140 -> 4.8
            spm < 160 -> 6.0
            else -> 7.5
        }
    }

    private fun logDeviceRecords(name: String, received: Int?, mapped: Int) {
        // -1 marks a null callback list, as in onRangeResult.
        log("设备端记录 · $name：回调 ${received ?: -1} 条 → 映射 $mapped 个样本")
    }

    // ---------------- 设备端手动记录 ----------------

    private fun manualReadPrefs(): SharedPreferences =
        context.getSharedPreferences("device_manual_read", Context.MODE_PRIVATE)

    /** 自动续拉：记录拉过的最后数据时间，下次仅拉此之后的增量。 */
    private fun manualReadSince(): Long {
        // With no current device there is no key, so reading starts from 0.
        val mac = currentMac ?: return 0L
        // Stored per MAC string exactly as written, so the same device in different letter case
        // uses separate keys.
        val saved = manualReadPrefs().getLong(mac, 0L)
        if (saved > 0) return saved
        // 7 * 24 * 3600 = 604800 seconds before now.
        return Instant.now().epochSecond - 7 * 24 * 3600L  // 首次默认拉近 7 天
    }

    /** 按当前设备保存手动记录的读取时间点。 */
    private fun saveManualReadAt(epochSecond: Long) {
        val mac = currentMac ?: return
        // apply() writes asynchronously; a read right after it in the same process still sees the
        // new value.
        manualReadPrefs().edit().putLong(mac, epochSecond).apply()
    }

    // ---------------- 微体检 ----------------

    private fun emitMiniCheckupBatch(mac: String, samples: List<Sample>) {
        // Each sample goes out as its own OneShotResult first, then the whole batch once more. An
        // empty list emits nothing.
        for (s in samples) {
            emit(VendorEvent.OneShotResult(mac, s))
        }
        if (samples.isNotEmpty()) {
            emit(VendorEvent.MiniCheckupResult(mac, samples))
        }
    }

    /** 将微体检结果拆分为多个 Sample 并发射。 */
    private fun emitMiniCheckupResult(r: MiniCheckupResultData) {
        // Without a current MAC the result is dropped and lastValidAt is left unchanged.
        val mac = currentMac ?: return
        val now = Instant.now()
        val samples = ArrayList<Sample>(10)
        if (r.heartRate > 0) samples += Sample(Metric.HEART_RATE, r.heartRate.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.bloodOxygen > 0) samples += Sample(Metric.SPO2, r.bloodOxygen.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.stress > 0) samples += Sample(Metric.PRESSURE, r.stress.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.fatigue > 0) samples += Sample(Metric.FATIGUE, r.fatigue.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.bloodGlucose > 0f) samples += Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(r.bloodGlucose), now, SampleOrigin.REALTIME, true)
        if (r.bodyTemperature > 0f) samples += Sample(Metric.TEMPERATURE, temperatureCelsius(r.bodyTemperature.toDouble()), now, SampleOrigin.REALTIME, true)
        // Both pressures are added together or not at all, so a systolic sample never appears
        // without its diastolic.
        if (validBpPair(r.systolicBloodPressure, r.diastolicBloodPressure)) {
            samples += Sample(Metric.BLOOD_PRESSURE_SYS, r.systolicBloodPressure.toDouble(), now, SampleOrigin.REALTIME, true)
            samples += Sample(Metric.BLOOD_PRESSURE_DIA, r.diastolicBloodPressure.toDouble(), now, SampleOrigin.REALTIME, true)
        }
        if (r.hrv > 0) samples += Sample(Metric.HRV, r.hrv.toDouble(), now, SampleOrigin.REALTIME, true)
        emitMiniCheckupBatch(mac, samples)
        // Set even when every field was zero and no sample was emitted.
        lastValidAt = now
    }

    private fun emitMiniCheckupDetail(d: MiniCheckupDetailData) {
        val mac = currentMac ?: return
        val now = Instant.now()
        val samples = ArrayList<Sample>(12)
        if (d.heartRate > 0) samples += Sample(Metric.HEART_RATE, d.heartRate.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.bloodOxygen > 0) samples += Sample(Metric.SPO2, d.bloodOxygen.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.stress > 0) samples += Sample(Metric.PRESSURE, d.stress.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.fatigue > 0) samples += Sample(Metric.FATIGUE, d.fatigue.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.bloodGlucose > 0f) samples += Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(d.bloodGlucose), now, SampleOrigin.REALTIME, true)
        if (d.bodyTemperature > 0f) samples += Sample(Metric.TEMPERATURE, temperatureCelsius(d.bodyTemperature.toDouble()), now, SampleOrigin.REALTIME, true)
        if (d.hrv > 0) samples += Sample(Metric.HRV, d.hrv.toDouble(), now, SampleOrigin.REALTIME, true)
        d.skinElectricity?.let { s ->
            if (s.sympatheticActivity > 0) {
                samples += Sample(Metric.GSR, s.sympatheticActivity.toDouble(), now, SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(s))
            }
        }
        d.bodyComponent?.let { c ->
            if (c.bodyFatRate > 0f) {
                samples += Sample(Metric.BODY_COMPOSITION, c.bodyFatRate.toDouble(), now, SampleOrigin.REALTIME, true, extraJson = bodyComponentExtra(c))
            }
        }
        d.bloodComponent?.let { c ->
            if (c.uricAcid > 0f) {
                samples += Sample(Metric.BLOOD_COMPONENT, uricAcidUmol(c.uricAcid), now, SampleOrigin.REALTIME, true, extraJson = bloodComponentExtra(c))
            }
        }
        // 血压优先取气泵，其次取光电。
        val bp = d.bpAirPump?.let { it.systolicBloodPressure to it.diastolicBloodPressure }
            ?: d.bpPhotoelectric?.let { it.systolicBloodPressure to it.diastolicBloodPressure }
        // When an air-pump reading exists but fails validBpPair, no blood pressure is emitted. The
        // photoelectric reading is not tried in that case.
        if (bp != null && validBpPair(bp.first, bp.second)) {
            samples += Sample(Metric.BLOOD_PRESSURE_SYS, bp.first.toDouble(), now, SampleOrigin.REALTIME, true)
            samples += Sample(Metric.BLOOD_PRESSURE_DIA, bp.second.toDouble(), now, SampleOrigin.REALTIME, true)
        }
        emitMiniCheckupBatch(mac, samples)
        lastValidAt = now
    }

    // ---------------- OTA ----------------

    override fun ota(firmwarePath: String, targetVersion: String) {
        // Progress -1 with a message; no firmware is written. The MAC is empty when no device is
        // connected.
        emit(VendorEvent.OtaProgress(currentMac ?: "", -1, "固件升级当前版本未开放；请在官方 App 完成升级，避免刷入不匹配固件"))
    }

    // ---------------- 重连 ----------------

    override fun reconnect(saved: SavedBond) {
        // All connection flags and watchdogs are reset first, so the early returns below never
        // leave a stale connecting or handshake state.
        cancelConnectWatchdog()
        connecting.set(false)
        handshakeDone.set(false)
        pwdStarted.set(false)
        pendingReconnect = null
        cancelReconnectWatchdog()
        VPOperateManager.getInstance().stopScanDevice()
        // If Bluetooth is not ready, the state is already reset and no reconnect is queued.
        if (!bleReadyForConnect()) return
        val mac = currentMac
        // 目标设备与当前不同：先断开当前设备，稍后再扫描新目标。
        if (mac != null && !mac.equals(saved.mac, ignoreCase = true)) {
            log("切换设备：先断开 $mac，再重新扫描 ${saved.mac}")
            // A later switch overwrites this bond. The delayed task reads whichever bond is
            // newest.
            pendingReconnectBond = saved
            // A failed disconnect is ignored; the scan still starts after the delay.
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            uiHandler.postDelayed({
                val bond = pendingReconnectBond
                // Several delayed tasks may be posted, but only the first to run finds a bond. It
                // clears the bond, so only one scan starts.
                if (bond != null) {
                    pendingReconnectBond = null
                    currentMac = null
                    startReconnectScan(bond)
                }
            }, 1500L)
            return
        }
        // Same device, but the SDK still holds a link: disconnect and clear currentMac, then wait
        // 800 ms before scanning.
        if (VPOperateManager.getInstance().isCurrentDeviceConnected) {
            log("SDK 仍持连接，先断开再重连 mac=${saved.mac}")
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            currentMac = null
            uiHandler.postDelayed({ startReconnectScan(saved) }, 800L)
            return
        }
        startReconnectScan(saved)
    }

    companion object
}
