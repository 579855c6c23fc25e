/*
 * Collects one ECG measurement from the vendor detection callbacks and turns it into VendorEvents
 * and a final EcgReading. All measurement state lives in the Ref holders and lists passed to the
 * constructor, so the creator shares it while this class reads and mutates it. Info callbacks set
 * the frequencies, state callbacks record the latest and deduplicated live HR, HRV and QTc values,
 * and ADC callbacks append waveform samples and emit a rolling window. Whichever of the result or
 * diagnosis callback first passes its checks sets finalized and hands a finished reading to
 * finishReading, and the other then returns early.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.EcgReading
import com.vellenex.app.domain.Metric
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.model.datas.EcgDetectInfo
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.EcgDetectState
import com.evmero.protocol.model.datas.EcgDiagnosis
import java.time.Instant
import kotlin.jvm.internal.Ref

/**
 * Every Ref and list is mutated in place and never replaced, so the creator keeps seeing the
 * values written here, such as lastHr or the appended waveform.
 */
internal class EvmeroEcgListener(
    private val sampleFrequency: Ref.ObjectRef<Int?>,
    private val drawFrequency: Ref.ObjectRef<Int?>,
    private val adapter: EvmeroAdapter,
    private val ecgType: Ref.ObjectRef<Int?>,
    private val lastHr: Ref.ObjectRef<Int?>,
    private val lastHrv: Ref.ObjectRef<Int?>,
    private val lastQtc: Ref.ObjectRef<Int?>,
    private val liveHearts: ArrayList<Int>,
    private val liveHrvs: ArrayList<Int>,
    private val liveQts: ArrayList<Int>,
    private val finalized: Ref.BooleanRef,
    private val adc: ArrayList<Int>,
    private val mv: ArrayList<Float>,
    private val done: (Boolean) -> Unit,
    private val firstFrameLogged: Ref.BooleanRef,
    /** 收尾：交付最终读数并结束本次测量。 */
    private val finishReading: ((Boolean) -> Unit, EcgReading, IECGDetectListener) -> Unit
) : IECGDetectListener {
    /** 采样率 + 绘制频率，随即上报 EcgInfo。 */
    override fun onEcgDetectInfoChange(ecgDetectInfo: EcgDetectInfo) {
        // The final readings fall back to the frequency fields of the result or diagnosis only
        // while these cells are still null.
        sampleFrequency.element = ecgDetectInfo.frequency
        drawFrequency.element = ecgDetectInfo.drawFrequency
        // Events are emitted only while adapter.currentMac is non-null; without a MAC the
        // frequencies are still stored but not reported.
        adapter.currentMac?.let {
            adapter.emit(VendorEvent.EcgInfo(it, sampleFrequency.element, drawFrequency.element, ecgType.element))
        }
    }

    /** 实时心率/HRV/QT + 采样进度。 */
    override fun onEcgDetectStateChange(ecgDetectState: EcgDetectState) {
        // The measurement type is latched once: it is taken from the state only while the stored
        // value is null or outside 2..14. For example, stored null counts as 0, so state type 5 is
        // stored, and a later state with type 7 is ignored.
        if ((ecgType.element ?: 0).let { it !in 2..14 }) if (ecgDetectState.ecgType in 2..14) ecgType.element = ecgDetectState.ecgType
        // hr1 is preferred and hr2 is the fallback, each accepted only inside 25..250; hr1=300
        // with hr2=72 gives 72, and both out of range gives null.
        val hr = (if (ecgDetectState.hr1 !in 25..250) null else ecgDetectState.hr1) ?: (if (ecgDetectState.hr2 !in 25..250) null else ecgDetectState.hr2)
        val hrv = if (ecgDetectState.hrv !in 1..254) null else ecgDetectState.hrv
        val qtc = ecgDetectState.qtc.takeIf { it > 0 }
        // Only accepted values overwrite the last-known cells, so a null keeps the previous value
        // for the final averages' fallback.
        hr?.let { lastHr.element = it }; hrv?.let { lastHrv.element = it }; qtc?.let { lastQtc.element = it }
        // Only consecutive duplicates are dropped: readings 72, 72, 75, 72 give [72, 75, 72].
        hr?.let { if (liveHearts.lastOrNull() != it) liveHearts += it }
        hrv?.let { if (liveHrvs.lastOrNull() != it) liveHrvs += it }
        qtc?.let { if (liveQts.lastOrNull() != it) liveQts += it }
        adapter.currentMac?.let { mac ->
            adapter.emit(VendorEvent.EcgLiveState(mac, hr, hrv, qtc, wear = ecgDetectState.wear, progress = ecgDetectState.progress))
            adapter.emit(VendorEvent.OneShotProgress(mac, Metric.ECG, ecgDetectState.progress))
        }
    }

    /** 测量完成：聚合采样 + 检测结果。 */
    override fun onEcgDetectResultChange(ecgDetectResult: EcgDetectResult) {
        // A failed result with no duration leaves finalized false, so a later diagnosis can still
        // finish the measurement.
        if (!ecgDetectResult.isSuccess && ecgDetectResult.duration <= 0) return // 失败但有时长时仍聚合，isSuccess=false
        if (finalized.element) return
        finalized.element = true
        adapter.lastValidAt = java.time.Instant.now()
        // toList copies the waveform, so frames appended to adc and mv afterwards do not change
        // this reading. Device averages win when positive (HRV only inside 1..254), else the last
        // live value is used, e.g. aveHeart 0 with lastHr 68 gives 68; device series win when
        // non-empty, else the live lists.
        finishReading(
            done,
            EcgReading(
                waveformAdc = adc.toList(),
                waveformMv = mv.toList(),
                drawFrequency = drawFrequency.element ?: ecgDetectResult.drawfrequency,
                ecgType = ecgType.element,
                diseaseResult = ecgDetectResult.diseaseResult?.toList().orEmpty(),
                aveHeart = (ecgDetectResult.aveHeart.takeIf { it > 0 } ?: lastHr.element),
                aveHrv = (ecgDetectResult.aveHrv.takeIf { it in 1..254 } ?: lastHrv.element),
                aveRespRate = ecgDetectResult.aveResRate.takeIf { it > 0 },
                aveQt = (ecgDetectResult.aveQT.takeIf { it > 0 } ?: lastQtc.element),
                durationSec = ecgDetectResult.duration,
                sampleFrequency = sampleFrequency.element ?: ecgDetectResult.frequency,
                leadSign = ecgDetectResult.leadSign,
                heartSeries = ecgDetectResult.detectHeart?.toList()?.takeIf { it.isNotEmpty() } ?: liveHearts.toList(),
                hrvSeries = ecgDetectResult.detectHrv?.toList()?.takeIf { it.isNotEmpty() } ?: liveHrvs.toList(),
                qtSeries = ecgDetectResult.detectQT?.toList()?.takeIf { it.isNotEmpty() } ?: liveQts.toList(),
                qrsDirection = qrsDirection(mv),
                success = ecgDetectResult.isSuccess,
                progress = 100,
                finished = true,
                observedAt = Instant.now()
            ),
            this
        )
    }

    /** 诊断结果：尚无波形时报错并停止检测，否则收敛为最终读数。 */
    override fun onEcgDetectDiagnosisChange(ecgDiagnosis: EcgDiagnosis) {
        // Here the finalized check comes first, so a diagnosis after a finished result emits
        // nothing at all.
        if (finalized.element) return
        adapter.lastValidAt = java.time.Instant.now()
        // 诊断结果先实时上报。
        adapter.currentMac?.let { adapter.emit(VendorEvent.EcgDiagnosisResult(it, ecgDiagnosis.isSuccess, ecgDiagnosis.heartRate, ecgDiagnosis.hrv, ecgDiagnosis.qtTime, ecgDiagnosis.diseaseResult?.toList().orEmpty(), ecgDiagnosis.diseaseRisk, java.time.Instant.now())) }
        // 尚无任何 ADC 帧且没有有效心率：视为未采集到波形，报错、停止检测并以失败结束。
        if (adc.isEmpty() && lastHr.element == null) {
            adapter.emit(VendorEvent.Error("oneShot:ecg", "心电图未采集到有效波形，请贴紧电极重测"))
            VPOperateManager.getInstance().stopDetectECG(adapter.writeResponse, true, this)
            // The listener and callback are detached before done(false). finalized is set on
            // this path too.
            adapter.ecgListener = null
            adapter.ecgDone = null
            finalized.element = true
            // done(false) is called directly, bypassing finishReading, so no EcgReading is
            // produced for this measurement.
            done(false)
            return
        }
        // A diagnosis with no ADC frames but a valid lastHr still finishes normally, with empty
        // waveform lists.
        finalized.element = true
        // This reading adds risks, SDNN, RMSSD, QRS and ST values; most are null unless positive,
        // while qrsAmp and stMeanAmp are null only at 0 and otherwise divided by 100, e.g. 125
        // becomes 1.25f and -40 becomes -0.4f.
        finishReading(
            done,
            EcgReading(
                waveformAdc = adc.toList(),
                waveformMv = mv.toList(),
                drawFrequency = drawFrequency.element ?: ecgDiagnosis.drawfrequency,
                ecgType = ecgType.element,
                diseaseResult = ecgDiagnosis.diseaseResult?.toList().orEmpty(),
                diseaseRisk = ecgDiagnosis.diseaseRisk.takeIf { it > 0 },
                aveHeart = (ecgDiagnosis.heartRate.takeIf { it > 0 } ?: lastHr.element),
                aveHrv = (ecgDiagnosis.hrv.takeIf { it in 1..254 } ?: lastHrv.element),
                aveRespRate = ecgDiagnosis.respRate.takeIf { it > 0 },
                aveQt = (ecgDiagnosis.qtTime.takeIf { it > 0 } ?: lastQtc.element),
                durationSec = ecgDiagnosis.duration,
                sampleFrequency = sampleFrequency.element ?: ecgDiagnosis.frequency,
                leadSign = ecgDiagnosis.leadOffType,
                heartSeries = ecgDiagnosis.detectHeart?.toList()?.takeIf { it.isNotEmpty() } ?: liveHearts.toList(),
                hrvSeries = ecgDiagnosis.detectHrv?.toList()?.takeIf { it.isNotEmpty() } ?: liveHrvs.toList(),
                qtSeries = ecgDiagnosis.detectQT?.toList()?.takeIf { it.isNotEmpty() } ?: liveQts.toList(),
                sdnn = ecgDiagnosis.diseaseSdnn.takeIf { it > 0 },
                rmssd = ecgDiagnosis.diseaseRmssd.takeIf { it > 0 },
                qrsAmp = if (ecgDiagnosis.qrsAmp != 0) ecgDiagnosis.qrsAmp / 100f else null,
                qrsTime = ecgDiagnosis.qrsTime.takeIf { it > 0 },
                stMeanAmp = if (ecgDiagnosis.stMeanAmp != 0) ecgDiagnosis.stMeanAmp / 100f else null,
                qrsDirection = qrsDirection(mv),
                myocarditisRisk = ecgDiagnosis.myocarditisRisk.takeIf { it > 0 },
                chdRisk = ecgDiagnosis.chdRisk.takeIf { it > 0 },
                angioscleroticRisk = ecgDiagnosis.angioscleroticRisk.takeIf { it > 0 },
                pressureIndex = ecgDiagnosis.pressureIndex.takeIf { it > 0 },
                fatigueIndex = ecgDiagnosis.fatigueIndex.takeIf { it > 0 },
                success = ecgDiagnosis.isSuccess,
                progress = 100,
                finished = true,
                observedAt = Instant.now()
            ),
            this
        )
    }

    /** 波形 ADC：过滤无效值后累积原始值与毫伏值。 */
    override fun onEcgADCChange(ecgData: IntArray, powerData: IntArray?) {
        // Before a type is latched the category is 0, so frames arriving before the first valid
        // state are converted with category 0.
        val cat = ecgType.element ?: 0
        // The flag is set before logging, so only one frame is logged while the shared flag stays
        // true; sampleRaw holds at most four valid samples.
        if (!firstFrameLogged.element) {
            firstFrameLogged.element = true
            val sampleRaw = ecgData.filter { it != Int.MAX_VALUE }.take(4)
            val sampleMv = sampleRaw.map { adapter.ecgRawToMv(it, cat, 20) }
            adapter.log("ECG 首帧：raw=$sampleRaw power=${powerData?.distinct()?.take(4)} mv@20=$sampleMv")
        }
        // Int.MAX_VALUE samples are skipped for both lists, which keeps adc and mv the same length
        // and index-aligned.
        ecgData.forEach {
            if (it != Int.MAX_VALUE) {
                adc += it
                mv += adapter.ecgRawToMv(it, cat, 20)
            }
        }
        // 每帧上报最近 4000 个采样点的波形分片。
        adapter.currentMac?.let { mac ->
            val w = adc.takeLast(4000); val m = mv.takeLast(4000)
            // takeLast returns the whole list when it has fewer than 4000 items; after 4500
            // samples the window holds samples 500 through 4499. Live readings carry
            // finished=false and no averages.
            adapter.emit(VendorEvent.EcgResult(mac, EcgReading(waveformAdc = w, waveformMv = m, drawFrequency = drawFrequency.element, ecgType = ecgType.element, sampleFrequency = sampleFrequency.element, finished = false, observedAt = Instant.now())))
        }
    }
}
