package com.vellenex.app.domain

import android.util.Log
import com.vellenex.app.ble.VendorEvent

/**
 * 指标物理量级校验（App 侧二次校验不可信数据，拒收不合理值）。
 *
 * 本类在 App 落库前做"物理量级合理范围"校验：
 * - 每个 [Metric] 一组 [Range]（硬边界 + 软边界）
 * - 完全越界（硬边界外）→ 拒收不入库，记 logcat 警告
 * - 在软边界外但落硬边界内 → 入库但打 qualityCode=LOW_CONFIDENCE
 * - 合理范围内 → 入库打 qualityCode=GOOD
 *
 * 血糖单位处理：60-600 区间的读数视为 mg/dL，先换算为 mmol/L（/18）再判范围。
 * 体温 60-600、体成分 48-700 的读数按十倍值处理（/10）。详见 normalize/check。
 */
object MetricSanity {

    data class Verdict(
        /** true = 入库；false = 拒收 */
        val accepted: Boolean,
        /** accepted=true 时的 qualityCode 写入值 */
        val quality: QualityCode
    )

    private data class Range(
        /** 硬边界：完全越界 → 拒收 */
        val hardMin: Double,
        val hardMax: Double,
        /** 软边界：在硬边界内但超软边界 → 入库打 LOW_CONFIDENCE */
        val softMin: Double,
        val softMax: Double
    )

    private val RANGES: Map<Metric, Range> = mapOf(
        // 心率 20-240 bpm；软 35-200
        Metric.HEART_RATE to Range(20.0, 240.0, 35.0, 200.0),
        // 血氧 50-100%；<90% 为低置信度
        Metric.SPO2 to Range(50.0, 100.0, 90.0, 100.0),
        // 体温 20-45℃；软 32-42
        Metric.TEMPERATURE to Range(20.0, 45.0, 32.0, 42.0),
        // 收缩压 40-300 mmHg；软 70-250
        Metric.BLOOD_PRESSURE_SYS to Range(40.0, 300.0, 70.0, 250.0),
        // 舒张压 20-200；软 40-150
        Metric.BLOOD_PRESSURE_DIA to Range(20.0, 200.0, 40.0, 150.0),
        // 血糖 mmol/L 0.5-40；软 2.5-30
        Metric.BLOOD_SUGAR to Range(0.5, 40.0, 2.5, 30.0),
        // HRV 1-500 ms；软 1-210
        Metric.HRV to Range(1.0, 500.0, 1.0, 210.0),
        // 压力、疲劳 1-100
        Metric.PRESSURE to Range(1.0, 100.0, 1.0, 100.0),
        Metric.FATIGUE to Range(1.0, 100.0, 1.0, 100.0),
        // 呼吸率、MET、GSR、体成分、血液成分
        Metric.BREATH_RATE to Range(3.0, 80.0, 6.0, 40.0),
        Metric.MET to Range(0.5, 25.0, 0.9, 20.0),
        Metric.GSR to Range(1.0, 99.0, 1.0, 99.0),
        Metric.BODY_COMPOSITION to Range(2.0, 70.0, 2.0, 48.0),
        Metric.BLOOD_COMPONENT to Range(60.0, 1200.0, 90.0, 1000.0),
        // 睡眠总时长 1-1440 分钟
        Metric.SLEEP_SUMMARY to Range(1.0, 1440.0, 120.0, 720.0),
        Metric.STEPS to Range(0.0, 200000.0, 0.0, 100000.0),
        // ECG：复用心率范围
        Metric.ECG to Range(20.0, 240.0, 35.0, 200.0)
    )

    /**
     * mg/dL → mmol/L 换算除数。
     * 血糖 18.0、胆固醇 38.67、三酰甘油 88.57、尿酸 59.48（mg/dL → µmol/L 乘此数）。
     */
    const val MGDL_PER_MMOL_GLUCOSE = 18.0
    const val MGDL_PER_MMOL_CHOLESTEROL = 38.67
    const val MGDL_PER_MMOL_TRIGLYCERIDE = 88.57
    /**
     * This factor is multiplied, not divided: 1 mg/dL × 59.48 = 59.48 µmol/L.
     */
    const val UMOL_PER_MGDL_URIC_ACID = 59.48

    /**
     * 把原始读数归一化到统一物理单位：
     * - 非有限值原样返回
     * - 体温 60-600：/10
     * - 血糖 60-600：视为 mg/dL，换算为 mmol/L
     * - 体成分 48-700：/10
     * - 其它原样返回
     */
    fun normalize(metric: Metric, value: Double): Double {
        // NaN and infinities are passed through unchanged so that check can reject them as
        // DEVICE_UNRELIABLE.
        if (value.isNaN() || value.isInfinite()) return value
        // Upper bounds are inclusive and lower bounds exclusive. Temperature 365 → 36.5. Blood
        // sugar 90 → 5.0 mmol/L. Body composition 480 → 48.0. A reading of exactly 60 stays 60 and
        // fails the temperature and blood sugar hard max.
        return when {
            // 体温十倍值缩回
            metric == Metric.TEMPERATURE && value > 60.0 && value <= 600.0 -> value / 10.0
            // 血糖 mg/dL → mmol/L
            metric == Metric.BLOOD_SUGAR && value > 60.0 && value <= 600.0 -> value / 18.0
            // 体成分十倍值缩回
            metric == Metric.BODY_COMPOSITION && value > 48.0 && value <= 700.0 -> value / 10.0
            else -> value
        }
    }

    /** 血糖换算：mg/dL → mmol/L */
    fun glucoseMgdlToMmol(v: Double): Double = v / MGDL_PER_MMOL_GLUCOSE
    /** 胆固醇换算：mg/dL → mmol/L */
    fun cholesterolMgdlToMmol(v: Double): Double = v / MGDL_PER_MMOL_CHOLESTEROL
    /** 三酰甘油换算：mg/dL → mmol/L */
    fun triglycerideMgdlToMmol(v: Double): Double = v / MGDL_PER_MMOL_TRIGLYCERIDE
    /** 尿酸换算：mg/dL → µmol/L */
    fun uricAcidMgdlToUmol(v: Double): Double = v * UMOL_PER_MGDL_URIC_ACID

    /**
     * 校验一个原始读数：先经 [normalize] 归一，再按范围判定。
     */
    fun check(metric: Metric, rawValue: Double): Verdict {
        val value = normalize(metric, rawValue)
        // NaN fails every comparison, so without this line it would fall through the range checks
        // and be accepted as GOOD.
        if (value.isNaN() || value.isInfinite()) return Verdict(false, QualityCode.DEVICE_UNRELIABLE)
        // Metrics with no entry in RANGES are always accepted as GOOD.
        val r = RANGES[metric] ?: return Verdict(true, QualityCode.GOOD) // 无范围定义一律放行
        // The hard test must come first. The soft bounds lie inside the hard ones, so reversing
        // the order would tag out-of-range values LOW_CONFIDENCE instead of rejecting them.
        return when {
            // 硬边界外 → 拒收
            value < r.hardMin || value > r.hardMax -> Verdict(false, QualityCode.DEVICE_UNRELIABLE)
            // 软边界外（硬边界内）→ 放行但低置信度标注
            value < r.softMin || value > r.softMax -> Verdict(true, QualityCode.LOW_CONFIDENCE)
            else -> Verdict(true, QualityCode.GOOD)
        }
    }

    /**
     * 对一条事件里所有 Sample 做校验（归一化 + 越界拒收 + 打标）。
     * - SampleReceived / OneShotResult：单点校验，不合格返回 null
     * - MiniCheckupResult：逐 Sample 校验，移除不合格的，保留合格的；
     *   全被移除则返回 null
     * - 其它事件：原样返回
     *
     * 通过校验的 Sample 其 value/qualityCode 已被覆写（归一化值 + check 打标）。
     */
    fun sanitize(event: VendorEvent): VendorEvent? = when (event) {
        is VendorEvent.SampleReceived ->
            apply(event.sample)?.let { event.copy(sample = it) }
        is VendorEvent.OneShotResult ->
            apply(event.sample)?.let { event.copy(sample = it) }
        is VendorEvent.MiniCheckupResult -> {
            // Rejected samples are dropped. The event survives only if at least one sample is
            // kept.
            val kept = event.samples.mapNotNull { apply(it) }
            if (kept.isEmpty()) null else event.copy(samples = kept)
        }
        else -> event
    }

    /** 校验单条 Sample：归一化 + 越界拒收 + 打标。拒收返回 null。 */
    private fun apply(s: Sample): Sample? {
        val normalizedValue = normalize(s.metric, s.value)
        // Pass the raw value, because check normalizes by itself. Passing normalizedValue would
        // normalize twice: body composition 700 → 70.0 → 7.0.
        val v = check(s.metric, s.value)
        if (!v.accepted) {
            Log.w("VellenexBLE", "[sanity] 丢弃不可信记录 ${s.metric.code}=${s.value}（物理量级越界）")
            return null
        }
        // 归一化值写回 Sample 并打标
        return if (v.quality != s.qualityCode || normalizedValue != s.value)
            s.copy(value = normalizedValue, qualityCode = v.quality) else s
    }
}
