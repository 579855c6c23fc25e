package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.UserProfile
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.ActivitySlot
import com.vellenex.app.domain.EcgReading
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IECGReadDataListener
import com.evmero.protocol.listener.data.IOriginProgressListener
import com.evmero.protocol.listener.data.IPttDetectListener
import com.evmero.protocol.listener.data.ISportDataListener
import com.evmero.protocol.model.datas.EcgDetectInfo
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.EcgDetectState
import com.evmero.protocol.model.datas.EcgDiagnosis
import com.evmero.protocol.model.datas.SportData
import com.evmero.protocol.model.datas.TimeData
import com.evmero.protocol.model.enums.EAdcType
import com.evmero.protocol.model.enums.EEcgDataType
import com.evmero.protocol.model.enums.ESex
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectResult
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectState
import com.evmero.protocol.multi_lead.data.EcgMultiLeadPreInfo
import com.evmero.protocol.multi_lead.enums.ELeadFlag
import com.evmero.protocol.multi_lead.listener.IECGMultiLeadDetectListener
import java.time.Instant
import java.time.LocalDate

/**
 * Evmero 手环协议适配器。
 */
class EvmeroAdapter(
    private val serialQueue: SerialBleQueue,
) : VendorAdapter {

    private var currentMac: String? = null
    private var lastValidAt: Instant? = null
    private var multiLeadListener: IECGMultiLeadDetectListener? = null
    private var pttListener: IPttDetectListener? = null
    private var ecgHistoryReading = false
    private lateinit var person: PersonInfo

    private val writeResponse = object : IBleWriteResponse, BleWriteResponse {
        override fun onResponse(code: Int) = Unit
    }

    companion object

    /**
     * A non-null multiLeadListener marks a capture in progress. It is cleared by stopMultiLeadEcg
     * or by the success or failure callback, and until then a repeated start is ignored.
     */
    override fun startMultiLeadEcg() {
        if (!supportsMultiLeadEcg) {
            emit(VendorEvent.Error("multiEcg", "当前设备不支持多导联心电功能"))
            return
        }
        if (multiLeadListener != null) {
            log("多导联心电已在采集中，忽略重复开始")
            return
        }
        log("开始多导联心电采集")
        val listener = object : IECGMultiLeadDetectListener {
            override fun onEcgDetectPreInfoChange(ecgDetectInfo: EcgMultiLeadPreInfo) = Unit
            override fun onEcgDetectStateChange(ecgDetectState: EcgMultiLeadDetectState) {
                // Events are only emitted while currentMac is set. Otherwise the callback's data
                // is dropped.
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgProgress(
                        it, ecgDetectState.progress, ecgDetectState.heart, ecgDetectState.qt,
                        ecgDetectState.hrv, ecgDetectState.leadI == 1,
                    ))
                }
            }
            override fun onDiseaseDiagnosisResults(ecgDetectResult: EcgMultiLeadDetectResult) {
                // Only this callback updates lastValidAt. onEcgDetectSuccess does not, and its
                // result carries null metrics.
                lastValidAt = Instant.now()
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgResult(
                        it, ecgDetectResult.avgHeart, ecgDetectResult.avgQT,
                        ecgDetectResult.avgHRV, true, Instant.now(),
                    ))
                }
            }
            override fun onEcgADCChange(leadFlag: ELeadFlag, data: IntArray, gain: Int, packNum: Int) {
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgFrame(
                        it, leadFlag.value, data.toList(), gain,
                    ))
                }
            }
            override fun onEcgDetectSuccess() {
                log("多导联心电：设备回执采集成功")
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgResult(it, null, null, null, true, Instant.now()))
                }
                // 采集结束后清空监听引用，允许再次开始采集
                multiLeadListener = null
            }
            override fun onEcgDetectFail() {
                log("多导联心电：设备回执采集失败")
                currentMac?.let { emit(VendorEvent.MultiLeadEcgFailed(it, "设备回执采集失败（贴合/电量/导联脱落）")) }
                multiLeadListener = null
            }
        }
        // Stored before starting, so the guard above already sees a capture in progress.
        multiLeadListener = listener
        VPOperateManager.getInstance().startMultiLeadDetectECG(writeResponse, true, listener)
    }

    override fun stopMultiLeadEcg() {
        if (multiLeadListener == null) {
            log("停止多导联心电：当前无采集在进行")
            return
        }
        log("停止多导联心电采集（stopMultiLeadDetectECG）")
        multiLeadListener = null
        VPOperateManager.getInstance().stopMultiLeadDetectECG(writeResponse)
    }

    /**
     * Any exception from vpSp() reports no PTT support.
     */
    override val supportsPtt: Boolean
        get() = runCatching { vpSp().isSupportPttControl }.getOrDefault(false)

    override fun startPttDetect() {
        if (!supportsPtt) {
            emit(VendorEvent.Error("ptt", "当前设备不支持 PTT 功能"))
            return
        }
        if (pttListener != null) {
            log("PTT 已在采集中，忽略重复开始")
            return
        }
        log("开始 PTT 采集（startReadPttSignData）")
        val listener = object : IPttDetectListener {
            override fun onEcgDetectStateChange(ecgDetectState: EcgDetectState) {
                currentMac?.let { emit(VendorEvent.PttProgress(it, ecgDetectState.progress)) }
            }
            override fun onEcgDetectInfoChange(ecgDetectInfo: EcgDetectInfo) = Unit
            override fun onEcgDetectDiagnosisChange(ecgDiagnosis: EcgDiagnosis) = Unit
            override fun onEcgDetectResultChange(ecgDetectResult: EcgDetectResult) {
                currentMac?.let {
                    emit(VendorEvent.PttResult(
                        it, ecgDetectResult.aveHeart, ecgDetectResult.aveHrv, Instant.now(),
                    ))
                }
            }
            override fun onEcgADCChange(data: IntArray, power: IntArray) {
                currentMac?.let { emit(VendorEvent.PttFrame(it, data.toList())) }
            }
            override fun inPttModel() {
                currentMac?.let { emit(VendorEvent.PttModeChanged(it, true)) }
            }
            override fun outPttModel() {
                currentMac?.let { emit(VendorEvent.PttModeChanged(it, false)) }
            }
        }
        // Unlike multi-lead, no callback clears pttListener. Only stopPttDetect does, so a second
        // start is refused until then.
        pttListener = listener
        VPOperateManager.getInstance().settingPttModelListener(listener)
        VPOperateManager.getInstance().startReadPttSignData(writeResponse, EAdcType.ADC_DATA_FILTERING, listener)
    }

    override fun stopPttDetect() {
        val listener = pttListener ?: run {
            log("停止 PTT：当前无采集在进行")
            return
        }
        log("停止 PTT 采集（stopReadPttSignData）")
        // The stop call takes the listener that started the read, so the reference is cleared only
        // after it.
        VPOperateManager.getInstance().stopReadPttSignData(writeResponse, EAdcType.ADC_DATA_FILTERING, listener)
        pttListener = null
    }

    override fun readEcgHistory() {
        val support = runCatching { vpSp().isSupportECG }.getOrDefault(false)
        if (!support) {
            log("跳过 ECG 历史：设备不支持心电能力")
            return
        }
        if (ecgHistoryReading) {
            log("跳过 ECG 历史：上一次回读尚未结束")
            return
        }
        ecgHistoryReading = true
        val ecgType = runCatching { vpSp().getECGType() }.getOrNull()
        val collected = LinkedHashMap<Long, EcgReading>()  // epochSecond → reading，去重
        log("读取设备心电历史（MANUALLY + AUTO，ecgType=$ecgType）")

        // Reads one data type at a time. The next type starts only from readDataFinish or after a
        // thrown call, so one failing type does not stop the rest. An empty list runs onComplete.
        fun readDataTypes(remaining: List<EEcgDataType>, onComplete: () -> Unit) {
            if (remaining.isEmpty()) {
                onComplete()
                return
            }
            val type = remaining.first()
            val tail = remaining.drop(1)
            runCatching {
                VPOperateManager.getInstance().readECGData(writeResponse, TimeData(0, 0, 0, 0, 0, 0, 0), type, object : IECGReadDataListener {
                    override fun readDataFinish(resultList: MutableList<EcgDetectResult>?) {
                        val readings = resultList.orEmpty().mapNotNull { toEcgReading(it, ecgType) }
                        for (reading in readings) {
                            // Keyed by epoch second, so an AUTO reading with the same second as a
                            // MANUALLY one replaces it, and the later type wins.
                            collected[reading.observedAt.epochSecond] = reading
                        }
                        log("ECG 历史（$type）回读：${resultList?.size ?: 0} 条")
                        readDataTypes(tail, onComplete)
                    }
                    override fun readDiagnosisDataFinish(resultList: MutableList<EcgDiagnosis>?) {
                        val diagReadings = resultList.orEmpty().mapNotNull { toEcgReading(it) }
                        // Diagnosis lists are emitted as soon as they arrive. They are not
                        // deduplicated and are not part of the merged result.
                        if (diagReadings.isNotEmpty()) currentMac?.let { emit(VendorEvent.EcgHistoryReceived(it, diagReadings)) }
                    }
                })
            }.onFailure { e ->
                log("ECG 历史（$type）读取失败：${e.message}")
                readDataTypes(tail, onComplete)
            }
        }

        // 顺序回读不同场景的心电（手动测量 + 自动监测），全部完成后统一上报
        readDataTypes(listOf(EEcgDataType.MANUALLY, EEcgDataType.AUTO)) {
            // Cleared only here, after every type has been tried, so a new readEcgHistory call is
            // rejected until the whole chain ends.
            ecgHistoryReading = false
            // Newest first.
            val merged = collected.values.sortedByDescending { it.observedAt }
            log("ECG 历史回读完成：有效 ${merged.size} 条")
            if (merged.isNotEmpty()) currentMac?.let { emit(VendorEvent.EcgHistoryReceived(it, merged)) }
        }
    }

    override fun stepGoal(): Int? = person.stepGoal

    override fun setStepGoal(goal: Int) {
        // Out-of-range goals are clamped, e.g. 500 becomes 1000 and 80000 becomes 50000.
        val newGoal = goal.coerceIn(1000, 50000)
        // An unchanged goal skips the log and the device sync.
        if (newGoal == person.stepGoal) return
        person = person.copy(stepGoal = newGoal)
        log("更新每日步数目标：$newGoal")
        syncPersonInfo()
    }

    override fun setUserProfile(profile: UserProfile) {
        // Any sex other than 1 maps to WOMEN and is stored as 0. Values are clamped before they
        // reach person and the prefs, e.g. height 90 becomes 100 and age 130 becomes 120.
        person = person.copy(
            sex = if (profile.sex == 1) ESex.MAN else ESex.WOMEN,
            height = profile.heightCm.coerceIn(100, 250),
            weight = profile.weightKg.coerceIn(20, 300),
            age = profile.age.coerceIn(5, 120),
        )
        // 同时写入配置文件持久化
        getProfilePrefs().edit()
            .putInt("sex", if (profile.sex == 1) 1 else 0)
            .putInt("height", person.height)
            .putInt("weight", person.weight)
            .putInt("age", person.age)
            .apply()

        log("更新身体档案：性别=${person.sex} 身高=${person.height} 体重=${person.weight} 年龄=${person.age}")
        syncPersonInfo()
        currentMac?.let {
            emit(VendorEvent.DeviceOpResult(it, "profile", true, "身体档案已写入设备"))
        }
    }

    override fun readActivity() {
        // Without a connected device nothing is queued.
        if (currentMac == null) return
        serialQueue.enqueue("readActivity", 60000L) { done ->
            val slotsByDate = LinkedHashMap<LocalDate, MutableList<ActivitySlot>>()
            var todaySport: SportData? = null
            var finished = false

            // 原始数据回读成功或失败都会走到这里，只收尾一次
            fun finish(ok: Boolean) {
                if (finished) return
                finished = true
                // Passes whatever todaySport holds at this point. It stays null if
                // onSportDataChange has not been called yet.
                finishActivity(slotsByDate, todaySport)
                done(ok)
            }

            // readSportStep is issued only if readOriginData did not throw.
            runCatching {
                VPOperateManager.getInstance().readOriginData(writeResponse, object : IOriginProgressListener {
                    override fun onReadOriginProgressDetail(day: Int, date: String?, allPackage: Int, currentPackage: Int) = Unit
                    override fun onReadOriginProgress(progress: Float) = Unit
                    override fun onReadOriginComplete() = finish(true)
                }, 3)
                VPOperateManager.getInstance().readSportStep(writeResponse, object : ISportDataListener {
                    override fun onSportDataChange(sportData: SportData) {
                        todaySport = sportData
                    }
                })
            }.onFailure { e ->
                log("活动回读失败：${e.message}")
                finish(false)
            }
        }
    }

}
