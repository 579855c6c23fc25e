package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.EcgReading
import com.vellenex.app.domain.Metric
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IBPDetectDataListener
import com.evmero.protocol.listener.data.IBloodComponentDetectListener
import com.evmero.protocol.listener.data.IBloodGlucoseChangeListener
import com.evmero.protocol.listener.data.IBodyComponentDetectListener
import com.evmero.protocol.listener.data.IBreathDataListener
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.listener.data.IFatigueDataListener
import com.evmero.protocol.listener.data.IGsrDetectListener
import com.evmero.protocol.listener.data.IHeartDataListener
import com.evmero.protocol.listener.data.IHrvDetectListener
import com.evmero.protocol.listener.data.IMetDetectListener
import com.evmero.protocol.listener.data.IPressureDetectListener
import com.evmero.protocol.listener.data.ISpo2hDataListener
import com.evmero.protocol.listener.data.ITemptureDetectDataListener
import com.evmero.protocol.model.datas.BloodGlucoseData
import com.evmero.protocol.model.datas.BpData
import com.evmero.protocol.model.datas.BreathData
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DoBloodConfigData
import com.evmero.protocol.model.datas.DoBodyComponentData
import com.evmero.protocol.model.datas.ECGAnalysisResult
import com.evmero.protocol.model.datas.ECGMeasurementResult
import com.evmero.protocol.model.datas.ECGWaveData
import com.evmero.protocol.model.datas.FatigueData
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.datas.GsrData
import com.evmero.protocol.model.datas.HeartData
import com.evmero.protocol.model.datas.HrvData
import com.evmero.protocol.model.datas.MiniCheckupDetailData
import com.evmero.protocol.model.datas.MiniCheckupResultData
import com.evmero.protocol.model.datas.Spo2hData
import com.evmero.protocol.model.datas.TemptureData
import com.evmero.protocol.model.enums.EBPDetectModel
import com.evmero.protocol.model.enums.EBPDetectStatus
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.enums.EMiniCheckupTestErrorCode
import com.evmero.protocol.model.enums.EcgErrorCode
import java.util.concurrent.atomic.AtomicBoolean

// ---- 适配器 ---------------------------------------------------------------

class EvmeroAdapter : VendorAdapter {

    companion object

    private val serialQueue = SerialBleQueue()
    /**
     * One object implements both write-response interfaces, so it can be passed to every call.
     * Result codes are ignored.
     */
    private val writeResponse = object : BleWriteResponse, IBleWriteResponse {
        override fun onResponse(code: Int) {}
    }

    /** 一次性测量的停止钩子：开测时设置，读到数据后调用 */
    @Volatile private var oneShotStop: (() -> Unit)? = null
    private var miniCheckupListener: IMiniCheckupOptListener? = null

    /** 进行中的 ECG 测量的完成回调与监听 */
    private var ecgDone: ((Boolean) -> Unit)? = null
    private var ecgListener: IECGDetectListener? = null
    private var currentMac: String? = null

    // 设备功能支持信息
    private var lastFunctionSupport: FunctionDeviceSupportData? = null
    private var lastPkg2: DeviceFunctionPackage2? = null
    private var lastPkg4: DeviceFunctionPackage4? = null

    // ---- 一次性测量 --------------------------------------------------------

    override fun startOneShotMeasurement(metric: Metric) {
        log("开始一次性测量 ${metric.code}")
        // Cleared before queueing so a stop hook left over from an earlier measurement never runs
        // for this metric. Branches that do not set a hook, such as heart rate, stress, GSR and
        // ECG, rely on it staying null.
        oneShotStop = null
        val timeout = when (metric) {
            Metric.ECG -> 150_000L
            Metric.HRV -> 180_000L
            else -> 55_000L
        }
        // This goes to the front of the serial queue with a per-metric timeout: ECG 150 s, HRV 180
        // s, everything else 55 s. When HRV falls back to the mini checkup, that checkup runs
        // inside this slot under the 180 s limit.
        serialQueue.enqueueFront("oneShot:${metric.code}", timeout) { done ->
            when (metric) {
                Metric.HEART_RATE -> {
                    // Both the finished callback and the fail callback race on this flag, so the
                    // queue slot is completed only once.
                    val finished = AtomicBoolean(false)
                    VPOperateManager.getInstance().startDetectHeart(writeResponse,
                        object : IHeartDataListener {
                            override fun onDataChange(s: HeartData?) {}
                            override fun onSettingResult(r: Boolean) {}
                            override fun onHeartDetectFinished(r: HeartData?) {
                                // The reading is emitted before done, so it is published before
                                // the queue advances.
                                if (finished.compareAndSet(false, true)) { r?.let { emit(it.toReading()) }; done(true) }
                            }
                            override fun onHeartDetectFail() {
                                if (finished.compareAndSet(false, true)) { done(false) }
                            }
                        })
                }
                Metric.SPO2 -> {
                    val listener = object : ISpo2hDataListener {
                        // A change value of 0 is treated as failure. The detector is stopped and
                        // the slot completes with false.
                        override fun onSpO2HADChange(changing: Int) { if (changing == 0) { oneShotStop?.invoke(); done(false) } }
                        override fun onSpO2HResult(r: Int, d: Spo2hData?) {}
                        override fun onSpO2HFinished(d: Spo2hData?) { d?.let { emit(it.toReading()) }; oneShotStop?.invoke(); done(true) }
                    }
                    oneShotStop = {
                        VPOperateManager.getInstance().stopDetectSPO2H(writeResponse, listener)
                    }
                    VPOperateManager.getInstance().startDetectSPO2H(writeResponse, listener)
                }
                Metric.HRV -> {
                    val sp = lastFunctionSupport
                    // Either support source may be null before a handshake. Only the three SUPPORT
                    // statuses count as supported; anything else, including null, takes the
                    // fallback below.
                    val hrvApp = chooseStatus(sp?.hrvAppDetectFunction, lastPkg2?.hrvAppDetectFunction)
                    val hrvSupported = hrvApp == EFunctionStatus.SUPPORT ||
                        hrvApp == EFunctionStatus.SUPPORT_OPEN || hrvApp == EFunctionStatus.SUPPORT_CLOSE
                    if (!hrvSupported) {
                        if (!supportsMiniCheckup) {
                            emit(VendorEvent.Error("oneShot:${Metric.HRV.code}", "当前戒指既未开放 App 端 HRV 检测，也不支持一键微体检；请先完成握手或改用其他指标"))
                            done(false)
                        } else {
                            log("HRV 改走设备端一键微体检（hrvAppDetectFunction=不支持）")
                            runMiniCheckup(done)
                        }
                        // The slot has already been completed, either by the error path or by the
                        // mini checkup, so the app-side HRV detector is never started here.
                        return@enqueueFront
                    }
                    val finished = AtomicBoolean(false)
                    val hrvListener = object : IHrvDetectListener {
                        override fun onHrvFinished(r: Int, d: HrvData?) {}
                        override fun onHrvResutl(r: Int, d: HrvData?) {}
                        override fun onDetectFinished(r: Int) {}
                        override fun onSettingResult(r: Boolean) {}
                        override fun onHrvDataChange(r: Int, hrv: Int) {
                            // The first positive value ends the measurement. The value only
                            // reaches the log; no reading is emitted.
                            if (hrv > 0 && finished.compareAndSet(false, true)) {
                              log("HRV 一次性收到有效 RRI hrv=$hrv")
                              oneShotStop?.invoke()
                              done(true)
                            }
                        }
                        override fun onHrvOriginData(r: Int, originData: ByteArray?) {}
                    }
                    oneShotStop = {
                        VPOperateManager.getInstance().stopDetectHrv(
                            writeResponse,
                            hrvListener
                        )
                    }
                    VPOperateManager.getInstance().startDetectHrv(writeResponse, hrvListener)
                }
                Metric.TEMPERATURE -> {
                    val l = object : ITemptureDetectDataListener {
                        override fun onTemptureChange(state: Int) {
                            if (state == 0) { oneShotStop?.invoke(); done(false) }
                        }
                        override fun onTemptureDataChange(t: TemptureData?) {}
                        override fun onTemptureFinished(t: TemptureData?) { t?.let { emit(it.toReading()) }; oneShotStop?.invoke(); done(true) }
                    }
                    oneShotStop = { VPOperateManager.getInstance().stopDetectTempture(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectTempture(writeResponse, l)
                }
                Metric.BP_SYSTOLIC, Metric.BP_DIASTOLIC -> {
                    val model = EBPDetectModel.DETECT_MODEL_PUBLIC
                    val l = object : IBPDetectDataListener {
                        override fun onSettingModelResult(r: Boolean) {}
                        override fun onBPStatus(s: EBPDetectStatus?) {}
                        override fun onBPDetectFinished(bp: BpData?) { bp?.let { emit(it.toReading()) }; oneShotStop?.invoke(); done(true) }
                        override fun onBPDetectError(s: EBPDetectStatus?) { oneShotStop?.invoke(); done(false) }
                        override fun onIntervalTimeDetect(t: Int) {}
                    }
                    // The stop call gets the same model as the start call.
                    oneShotStop = { VPOperateManager.getInstance().stopDetectBP(writeResponse, model) }
                    VPOperateManager.getInstance().startDetectBP(writeResponse, l, model)
                }
                Metric.BLOOD_GLUCOSE -> {
                    val l = object : IBloodGlucoseChangeListener {
                        override fun onBloodGlucoseProgress(p: Int) {}
                        override fun onBloodGlucoseResult(result: Float) {}
                        override fun onBloodGlucoseError(code: Int) { oneShotStop?.invoke(); done(false) }
                        override fun onBloodGlucoseFinished(d: BloodGlucoseData?) { d?.let { emit(it.toReading()) }; oneShotStop?.invoke(); done(true) }
                        override fun onBloodGlucoseTestStart() {}
                    }
                    oneShotStop = { VPOperateManager.getInstance().stopBloodGlucoseDetect(writeResponse, l) }
                    VPOperateManager.getInstance().startBloodGlucoseDetect(writeResponse, l)
                }
                Metric.STRESS -> {
                    val finished = AtomicBoolean(false)
                    VPOperateManager.getInstance().startDetectPressure(writeResponse,
                        object : IPressureDetectListener {
                            override fun onPressureDataChange(value: Int) {}
                            override fun onPressureDetectFinished(value: Int) {
                                // Only the log carries the stress value; no reading is emitted.
                                if (finished.compareAndSet(false, true)) { log("压力测量完成 value=$value"); done(true) }
                            }
                            override fun onPressureDetectFail() {
                                if (finished.compareAndSet(false, true)) { done(false) }
                            }
                        })
                }
                Metric.MET -> {
                    // Used only in the log and error text below. If reading it fails, 0 is shown.
                    val metType = runCatching { vpSp().metType }.getOrDefault(0)
                    if (metAppDetectSupported()) {
                        // 设备开放 App 端梅脱检测时走实时通道
                        val finished = AtomicBoolean(false)
                        val l = object : IMetDetectListener {
                            override fun onMetDataChange(v: Int) {}
                            override fun onMetDetectFinished(v: Int) {
                                // Only the log carries the MET value; no reading is emitted.
                                if (finished.compareAndSet(false, true)) { log("MET 测量完成 value=$v"); done(true) }
                            }
                            override fun onMetError() { if (finished.compareAndSet(false, true)) done(false) }
                            override fun onMetStop() { if (finished.compareAndSet(false, true)) done(false) }
                            override fun onMetDetecting() {}
                            override fun onMetDetectWear(isWear: Boolean) {}
                        }
                        VPOperateManager.getInstance().startDetectMet(writeResponse, l)
                        return@enqueueFront
                    }
                    log("MET：met_type=$metType（非 3）→ 实时/记录通道均不可用；官方为 5 分钟源数据推算，暂不复刻")
                    emit(VendorEvent.Error("oneShot:${Metric.MET.code}", "梅脱暂不可测：V80 设备端不提供梅脱读数（met_type=$metType），官方 App 亦为源数据推算"))
                    done(false)
                }
                Metric.GSR -> {
                    val finished = AtomicBoolean(false)
                    val l = object : IGsrDetectListener {
                        override fun onSettingGsrStateResult(r: Boolean) {}
                        override fun onGsrDataChange(g: GsrData?) {}
                        // Completes on the first finished callback without emitting a reading.
                        override fun onGsrDetectFinished(g: GsrData?) { if (finished.compareAndSet(false, true)) done(true) }
                    }
                    VPOperateManager.getInstance().startDetectGsr(writeResponse, l)
                }
                Metric.BODY_COMPOSITION -> {
                    // Checked before anything is sent to the device. An incomplete profile fails
                    // the slot at once with an error event.
                    if (!bodyProfileComplete()) {
                        emit(VendorEvent.Error("oneShot:${Metric.BODY_COMPOSITION.code}",
                            "请先填写身体档案（性别/身高/体重/年龄）再测身体成分：体脂与 BMI 必须按真实档案推算"))
                        done(false)
                        return@enqueueFront
                    }
                    val finished = AtomicBoolean(false)
                    var lastEmitSec = 0
                    val l = object : IBodyComponentDetectListener {
                        override fun onSettingResult(r: Boolean) {}
                        override fun onGetBodyComponent(data: DoBodyComponentData?) {
                            val d = data ?: return
                            // At 100 with a result other than 1, the value still goes through the
                            // throttle check, so it can be reported as progress.
                            if (d.detectResult == 1 && d.detectProgressOrResult == 100) {
                                if (finished.compareAndSet(false, true)) { emit(d.toReading()); done(true) }
                            } else if (d.detectProgressOrResult - lastEmitSec >= 5) {
                                lastEmitSec = d.detectProgressOrResult
                                // Progress is dropped when no device address is known.
                                currentMac?.let { emit(VendorEvent.OneShotProgress(it, Metric.BODY_COMPOSITION, d.detectProgressOrResult)) }
                            }
                        }
                    }
                    VPOperateManager.getInstance().startDetectBodyComponent(writeResponse, l)
                }
                Metric.BLOOD_COMPONENT -> {
                    val finished = AtomicBoolean(false)
                    val l = object : IBloodComponentDetectListener {
                        override fun onSettingResult(r: Boolean) {}
                        override fun onGetBloodComponent(data: DoBloodConfigData?) {
                            val d = data ?: return
                            if (finished.compareAndSet(false, true)) { emit(d.toReading()); done(true) }
                        }
                    }
                    VPOperateManager.getInstance().startDetectBloodComponent(writeResponse, false, l)
                }
                Metric.ECG -> {
                    val waveformAccum = mutableListOf<Float>()
                    // Read once, before starting. It stays null if the read throws.
                    val ecgType: Int? = runCatching { vpSp().ecgType }.getOrNull()
                    val startedAt = System.currentTimeMillis()
                    // These stay null until the analysis callback arrives. If the measurement
                    // finishes first, the reading carries null heart values.
                    var hrMax: Int? = null; var hrMin: Int? = null; var avgHr: Int? = null
                    val finished = AtomicBoolean(false)
                    val l = object : IECGDetectListener {
                        override fun onErrorResult(p: Int, state: EcgErrorCode?) {
                            log("ECG 测量错误：code=$p state=$state")
                            // The error path and the finished path share this flag. Whichever
                            // arrives first stops the ECG and completes the slot, and the other
                            // returns.
                            if (!finished.compareAndSet(false, true)) return
                            VPOperateManager.getInstance().stopDetectECG(writeResponse, true, this)
                            ecgListener = null; ecgDone = null
                            done(false)
                        }
                        override fun onECGWaveDataChange(waveData: ECGWaveData?) {
                            // 测量过程中收集到的波形数据
                            waveData?.dataList?.let { list -> waveformAccum.addAll(list.map { it.toFloat() }) }
                        }
                        override fun onECGAnalysisComplete(result: ECGAnalysisResult?) {
                            // 算法分析结果
                            val d = result ?: return
                            hrMax = d.hrMax
                            hrMin = d.hrMin
                            avgHr = d.hrAvg
                        }
                        override fun onECGMeasurementFinished(result: ECGMeasurementResult?) {
                            log("ECG 测量完成：$result")
                            if (!finished.compareAndSet(false, true)) return
                            finishEcgReading(this@EvmeroAdapter, done, EcgReading(
                                timeMillis = System.currentTimeMillis(),
                                waveformMv = waveformAccum.toList(),
                                maxHeart = hrMax,
                                minHeart = hrMin,
                                aveHeart = avgHr,
                                durationSec = ((System.currentTimeMillis() - startedAt) / 1000L).toInt(),
                                success = waveformAccum.isNotEmpty(),
                                ecgType = ecgType,
                            ), this)
                        }
                    }

                    // These are stored so other code can reach the running ECG. Both the error
                    // path and finishEcgReading clear them.
                    ecgListener = l; ecgDone = done
                    VPOperateManager.getInstance().startDetectECG(writeResponse, true, l)
                }
                Metric.RESPIRATION -> {
                    val l = object : IBreathDataListener {
                        override fun onDataChange(d: BreathData?) {
                            // The first non-null data completes the measurement. No reading is
                            // emitted.
                            if (d != null) { oneShotStop?.invoke(); done(true) }
                        }
                    }
                    oneShotStop = { VPOperateManager.getInstance().stopDetectBreath(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectBreath(writeResponse, l)
                }
                Metric.FATIGUE -> {
                    if (!fatigueAppDetectSupported()) {
                        log("FATIGUE：无 App 端检测通道（isSupportFtgAppDetect=false），改读设备端手动测量记录")
                        // Reads the device-side records instead. The one-shot slot still reports
                        // false because no live result is produced here.
                        readDeviceManualRecords()
                        done(false)
                        return@enqueueFront
                    }
                    val l = object : IFatigueDataListener {
                        override fun onSettingResult(r: Boolean) {}
                        override fun onFatigueDataChange(f: FatigueData?) {
                            // For Int?, `in` is false when the value is null, so `f!!` only runs
                            // when the fatigue value exists and lies between 0 and 100. Anything
                            // else is ignored and waits for the finished callback.
                            if (f?.fatigue in 0..100) { emit(f!!.toReading()); oneShotStop?.invoke(); done(true) }
                        }
                        override fun onFatigueDetectFinished(f: FatigueData?) { f?.let { emit(it.toReading()) }; oneShotStop?.invoke(); done(true) }
                    }
                    oneShotStop = { VPOperateManager.getInstance().stopDetectFatigue(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectFatigue(writeResponse, l)
                }
                Metric.STEPS -> {
                    emit(VendorEvent.Error("oneShot:${metric.code}", "计步无一次性实时通道（走活动页日活动回读）"))
                    done(false)
                }
                else -> {
                    // Metrics with no live channel fail immediately with an error event and do not
                    // occupy the queue.
                    emit(VendorEvent.Error("oneShot:${metric.code}", "该指标无一次性实时通道（仅设备端自动测量/历史同步）"))
                    done(false)
                }
            }
        }
    }

    // ---- ECG 尾部 ----------------------------------------------------------

    private fun finishEcgReading(
        adapter: EvmeroAdapter,
        done: (Boolean) -> Unit,
        reading: EcgReading,
        listener: IECGDetectListener,
    ) {
        // The order is log, emit the result, stop the device, clear the ECG fields, then complete.
        // The reading is published before the queue moves on, and done is true even when the
        // reading is not successful.
        adapter.log("ECG 完成：type=${reading.ecgType} n=${reading.waveformMv.size} mvMin=${reading.waveformMv.minOrNull()} mvMax=${reading.waveformMv.maxOrNull()} hr=${reading.aveHeart} dur=${reading.durationSec}s success=${reading.success}")
        adapter.currentMac?.let { adapter.emit(VendorEvent.EcgResult(it, reading)) }
        VPOperateManager.getInstance().stopDetectECG(adapter.writeResponse, true, listener)
        adapter.ecgListener = null; adapter.ecgDone = null
        done(true)
    }

    // ---- 一键微体检（以设备权限为准） --------------------------------------

    override val supportsMiniCheckup: Boolean
        get() {
            val status = chooseStatus(lastFunctionSupport?.miniCheckup, lastPkg4?.miniCheckup)
            // Support is granted when either the status bit or the value read through vpSp() says
            // so. If that read throws, it counts as false.
            val bySpBit = runCatching { vpSp().isSupportMiniCheckup }.getOrDefault(false) == true
            return statusOn(status) || bySpBit
        }

    override fun startMiniCheckup() {
        if (!supportsMiniCheckup) {
            emit(VendorEvent.Error("miniCheckup", "当前戒指不支持一键微体检；请改用逐项测量"))
            return
        }
        // Appended behind queued work, unlike one-shot measurements, which jump to the front. The
        // limit is 180 s.
        serialQueue.enqueue("miniCheckup", 180_000L) { done -> runMiniCheckup(done) }
    }

    private fun runMiniCheckup(done: (Boolean) -> Unit) {
        // The same flag is given to all four terminal callbacks, so each completion goes through
        // one shared state.
        val settled = AtomicBoolean(false)
        val listener = object : IMiniCheckupOptListener {
            override fun onMiniCheckupDetailTestSuccess(d: MiniCheckupDetailData) {
                emitMiniCheckupDetail(d)
                runMiniCheckupFinish(settled, this@EvmeroAdapter, done, true)
            }
            override fun onMiniCheckupSuccess(d: MiniCheckupResultData) {
                emitMiniCheckupResult(d)
                runMiniCheckupFinish(settled, this@EvmeroAdapter, done, true)
            }
            override fun onMiniCheckupStopSuccess() {
                runMiniCheckupFinish(settled, this@EvmeroAdapter, done, true)
            }
            override fun onMiniCheckupTestFailed(e: EMiniCheckupTestErrorCode) {
                emit(VendorEvent.Error("miniCheckup", "微体检失败：$e"))
                runMiniCheckupFinish(settled, this@EvmeroAdapter, done, false)
            }
            override fun onMiniCheckupTestProgress(progress: Int) {
                // 微体检进度借一次性进度通道上报
                currentMac?.let {
                    // Mini checkup progress is reported under HEART_RATE because the progress
                    // event needs a metric.
                    emit(VendorEvent.OneShotProgress(it, Metric.HEART_RATE, progress))
                }
            }
        }.also { miniCheckupListener = it }
        VPOperateManager.getInstance().startMiniCheckup(writeResponse, listener)
    }
}
