/*
 * Receives batches of manual measurement records read back from the device, with one callback per
 * record kind. Each callback converts the valid entries into Sample values marked REALTIME, logs
 * the raw and accepted counts, and hands the batch to adapter.readDeviceManualRecordsBatch.
 * Timestamp mapping, unit conversion, blood-pressure validation and JSON extras are all delegated
 * to the adapter. Progress, completion and failure arrive through the same listener. The shared
 * settled flag lets done run at most once across completion, failure and any other holder of that
 * flag.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.listener.data.IDeviceManualDetectDataListener
import com.evmero.protocol.model.datas.BloodComponent
import com.evmero.protocol.model.datas.BloodComponentManualData
import com.evmero.protocol.model.datas.BloodGlucoseManualData
import com.evmero.protocol.model.datas.BloodOxygenManualData
import com.evmero.protocol.model.datas.BloodPressureManualData
import com.evmero.protocol.model.datas.BodyTemperatureManualData
import com.evmero.protocol.model.datas.EmotionManualData
import com.evmero.protocol.model.datas.FatigueManualData
import com.evmero.protocol.model.datas.HeartRateManualData
import com.evmero.protocol.model.datas.HrvManualData
import com.evmero.protocol.model.datas.MetoManualData
import com.evmero.protocol.model.datas.MiniCheckupManualData
import com.evmero.protocol.model.datas.PressureManualData
import com.evmero.protocol.model.datas.SkinConductanceManualData
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 设备端「手动测量记录」批量回调 → 换算为 Sample（REALTIME）后交给 adapter 分批处理。
 * 读取完成或失败时只结算一次 [done]。
 */
internal class ReadManualRecordsListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (Boolean) -> Unit
) : IDeviceManualDetectDataListener {

    /**
     * Each accepted record yields two samples at one shared instant, SYS then DIA. When
     * validBpPair rejects the pair, both are dropped together, so a lone half of a reading is
     * never stored.
     */
    override fun onBloodPressureDataChange(data: MutableList<BloodPressureManualData>?) {
        val samples = ArrayList<Sample>()
        // A null list is treated as empty, so the batch is still forwarded (empty) and the log
        // shows a null raw count.
        for (d in (data ?: emptyList())) {
            if (!adapter.validBpPair(d.systolic, d.diastolic)) continue
            val at = adapter.recordInstant(d.timeStamp)
            samples += Sample(Metric.BLOOD_PRESSURE_SYS, d.systolic.toDouble(), at, SampleOrigin.REALTIME, true)
            samples += Sample(Metric.BLOOD_PRESSURE_DIA, d.diastolic.toDouble(), at, SampleOrigin.REALTIME, true)
        }
        adapter.logDeviceRecords("血压", data?.size, samples.size)
        // Called even when nothing passed the filters, so the adapter sees every callback,
        // including empty batches.
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onHeartRateDataChange(data: MutableList<HeartRateManualData>?) {
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // Non-positive readings are dropped before the last value is taken. For example, rate
            // [0, 72, 75, 0] gives series [72, 75], value 75 and extra {"values":[72,75]}. A null
            // or all-zero series skips the record.
            val series = d.rate?.filter { it > 0 } ?: emptyList()
            val v = series.lastOrNull() ?: continue // 仅取末值作为样本值
            samples += Sample(
                Metric.HEART_RATE, v.toDouble(), adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, false,
                extra = adapter.gson.toJson(mapOf("values" to series)) // 整段存入 extra
            )
        }
        adapter.logDeviceRecords("心率", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onBloodGlucoseDataChange(data: MutableList<BloodGlucoseManualData>?) {
        // Raw values are logged before filtering, so rejected records still show up in the log.
        adapter.log("血糖原始记录：${data.orEmpty().map { "${it.bloodGlucoseValue}@${it.timeStamp}" }}")
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // A zero or negative reading is skipped. A kept reading is converted through
            // bloodGlucoseMmol, and its risk is stored by enum name, or as an empty string when
            // risk is null.
            if (d.bloodGlucoseValue <= 0f) continue
            samples += Sample(
                Metric.BLOOD_SUGAR, adapter.bloodGlucoseMmol(d.bloodGlucoseValue),
                adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, true,
                extra = adapter.gson.toJson(mapOf("risk" to (d.risk?.name ?: "")))
            )
        }
        adapter.logDeviceRecords("血糖", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onPressureManualDataChange(data: MutableList<PressureManualData>?) {
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // Pressure is stored as read, with no conversion; only positive values are kept.
            if (d.pressure <= 0) continue
            samples += Sample(Metric.PRESSURE, d.pressure.toDouble(), adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, true)
        }
        adapter.logDeviceRecords("压力", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onBloodOxygenDataChange(data: MutableList<BloodOxygenManualData>?) {
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // Uses the same last-positive-value rule as heart rate, applied to the oxygen series.
            val series = d.oxygen?.filter { it > 0 } ?: emptyList()
            val v = series.lastOrNull() ?: continue
            samples += Sample(
                Metric.SPO2, v.toDouble(), adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, false,
                extra = adapter.gson.toJson(mapOf("values" to series))
            )
        }
        adapter.logDeviceRecords("血氧", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onBodyTemperatureDataChange(data: MutableList<BodyTemperatureManualData>?) {
        adapter.log("体温原始记录：${data.orEmpty().map { "${it.temperature}/${it.baseTemperature}@${it.timeStamp}" }}")
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // Only temperature goes through temperatureCelsius. baseTemperature is written to
            // extra exactly as received.
            if (d.temperature <= 0f) continue
            samples += Sample(
                Metric.TEMPERATURE, adapter.temperatureCelsius(d.temperature),
                adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, false,
                extra = adapter.gson.toJson(mapOf("baseTemperature" to d.baseTemperature))
            )
        }
        adapter.logDeviceRecords("体温", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onMetoManualDataChange(data: MutableList<MetoManualData>?) {
        // 先记原始 meto 日志；换算见 EvmeroAdapter.metFromManualRecord
        adapter.log("梅脱原始记录：${data.orEmpty().map { "${it.meto}@${it.timeStamp}" }}")
        // Keeps only positive meto values, converts each through metFromManualRecord, and
        // preserves the unconverted value under "raw".
        val samples = (data ?: emptyList())
            .filter { it.meto > 0 }
            .map {
                Sample(
                    Metric.MET, adapter.metFromManualRecord(it.meto),
                    adapter.recordInstant(it.timeStamp), SampleOrigin.REALTIME, true,
                    extra = adapter.gson.toJson(mapOf("raw" to it.meto)) // 原始值入 extra
                )
            }
        adapter.logDeviceRecords("梅脱", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onHrvManualDataChange(data: MutableList<HrvManualData>?) {
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            val series = d.hrv?.filter { it > 0 } ?: emptyList()
            val v = series.lastOrNull() ?: continue
            samples += Sample(
                Metric.HRV, v.toDouble(), adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, false,
                extra = adapter.gson.toJson(mapOf("values" to series)) // 整段存入 extra
            )
        }
        adapter.logDeviceRecords("HRV", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onBloodComponentManualDataChange(data: MutableList<BloodComponentManualData>?) {
        // The log includes the current uric-acid and blood-fat units from lastCustomSetting,
        // printing "unknown" when no setting is held, because the conversions depend on them.
        adapter.log("血液成分原始记录：${data.orEmpty().map { "尿酸=${it.uricAcid} TCHO=${it.tCHO} TAG=${it.tAG} HDL=${it.hDL} LDL=${it.lDL}@${it.timeStamp}" }} 单位 uric=${adapter.lastCustomSetting?.uricAcidUnit?.name ?: "unknown"} fat=${adapter.lastCustomSetting?.bloodFatUnit?.name ?: "unknown"}")
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // A record is kept only when uric acid is positive. The other lipid fields travel only
            // inside extra, so a record with uric acid 0 drops them as well.
            if (d.uricAcid <= 0f) continue
            samples += Sample(
                Metric.BLOOD_COMPONENT, adapter.uricAcidUmol(d.uricAcid),
                adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, true,
                extra = adapter.bloodComponentExtra(
                    BloodComponent(d.uricAcid, d.tCHO, d.tAG, d.hDL, d.lDL)
                )
            )
        }
        adapter.logDeviceRecords("血液成分", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onMiniCheckupManualDataChange(data: MutableList<MiniCheckupManualData>?) {
        // Only the first three records are logged, which keeps the line short for large batches;
        // counts still cover all records.
        adapter.log("微体检原始记录：${data.orEmpty().take(3).map { "hr=${it.heart} spo2=${it.oxygen} 压力=${it.pressure} 血糖=${it.bloodGlucose} 体温=${it.temperature} hrv=${it.hrv} 血压=${it.highValue}/${it.lowValue}@${it.timeStamp}" }}")
        val samples = ArrayList<Sample>()
        // Local helper shared by every metric below, so all mini-checkup samples use the same
        // origin and flag.
        fun add(at: Instant, m: Metric, v: Double, extra: String? = null) =
            samples.add(Sample(m, v, at, SampleOrigin.REALTIME, true, extra = extra))
        // One record can fan out into as many as twelve samples, all stamped with the record's
        // instant. Each metric is gated independently on its own value.
        for (d in (data ?: emptyList())) {
            val at = adapter.recordInstant(d.timeStamp)
            if (d.heart > 0) add(at, Metric.HEART_RATE, d.heart.toDouble())
            if (d.oxygen > 0) add(at, Metric.SPO2, d.oxygen.toDouble())
            if (d.pressure > 0) add(at, Metric.PRESSURE, d.pressure.toDouble())
            if (d.fatigue > 0) add(at, Metric.FATIGUE, d.fatigue.toDouble())
            if (d.bloodGlucose > 0f) add(at, Metric.BLOOD_SUGAR, adapter.bloodGlucoseMmol(d.bloodGlucose))
            if (d.temperature > 0f) add(at, Metric.TEMPERATURE, adapter.temperatureCelsius(d.temperature))
            if (d.hrv > 0) add(at, Metric.HRV, d.hrv.toDouble())
            // Uses the same pair rule as the blood-pressure callback, so SYS and DIA are added
            // together or not at all.
            if (adapter.validBpPair(d.highValue, d.lowValue)) {
                add(at, Metric.BLOOD_PRESSURE_SYS, d.highValue.toDouble())
                add(at, Metric.BLOOD_PRESSURE_DIA, d.lowValue.toDouble())
            }
            // Nested components may be null. Each is stored only when its primary value is
            // positive, with the full component serialized by the adapter into extra.
            d.skinElectricity?.let { if (it.sympatheticActivity > 0) add(at, Metric.GSR, it.sympatheticActivity.toDouble(), adapter.vendorExtraJson(it)) }
            d.bodyComponent?.let { if (it.bodyFatRate > 0f) add(at, Metric.BODY_COMPOSITION, it.bodyFatRate.toDouble(), adapter.bodyComponentExtra(it)) }
            d.bloodComponent?.let { if (it.uricAcid > 0f) add(at, Metric.BLOOD_COMPONENT, adapter.uricAcidUmol(it.uricAcid), adapter.bloodComponentExtra(it)) }
        }
        adapter.logDeviceRecords("微体检", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    /**
     * Nothing is forwarded to readDeviceManualRecordsBatch for this kind; only the raw count is
     * logged, with zero accepted.
     */
    override fun onEmotionManualDataChange(data: MutableList<EmotionManualData>?) {
        // Metric 无"情绪"对应项，只记日志，不入库
        adapter.logDeviceRecords("情绪（无对应指标，跳过）", data?.size, 0)
    }

    override fun onFatigueManualDataChange(data: MutableList<FatigueManualData>?) {
        // Fatigue is stored as read, with no extra; non-positive values are filtered out.
        val samples = (data ?: emptyList())
            .filter { it.fatigue > 0 }
            .map { Sample(Metric.FATIGUE, it.fatigue.toDouble(), adapter.recordInstant(it.timeStamp), SampleOrigin.REALTIME, true) }
        adapter.logDeviceRecords("疲劳度", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onSkinConductanceManualDataChange(data: MutableList<SkinConductanceManualData>?) {
        val samples = ArrayList<Sample>()
        for (d in (data ?: emptyList())) {
            // snsActivation is the sample value, while the whole record goes to extra through
            // vendorExtraJson.
            if (d.snsActivation <= 0) continue
            samples += Sample(
                Metric.GSR, d.snsActivation.toDouble(), adapter.recordInstant(d.timeStamp), SampleOrigin.REALTIME, true,
                extra = adapter.vendorExtraJson(d)
            )
        }
        adapter.logDeviceRecords("皮肤电", data?.size, samples.size)
        adapter.readDeviceManualRecordsBatch(samples)
    }

    override fun onReadProgress(progress: Float) {
        // toInt truncates toward zero, so 42.9 is logged as 42.
        adapter.log("设备端手动记录读取进度 ${progress.toInt()}%")
    }

    override fun onReadComplete() {
        adapter.log("设备端手动记录读取完成")
        // The read time is saved in epoch seconds before settling, and it is saved on every
        // completion, even if the flag was already set.
        adapter.saveManualReadAt(Instant.now().epochSecond)
        // compareAndSet lets only the first of completion or failure invoke done. A later call
        // from either path is ignored.
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onReadFail() {
        adapter.log("设备端手动记录读取失败（设备侧拒绝或超时）")
        // The error event is emitted on every failure, even when done has already been settled by
        // another path.
        adapter.emit(VendorEvent.Error("manualRecords", "设备端手动测量记录读取失败"))
        // Settles with false only if nothing has settled yet.
        if (settled.compareAndSet(false, true)) done(false)
    }
}
