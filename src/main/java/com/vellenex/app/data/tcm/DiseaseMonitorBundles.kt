/*
 * Assembles monitoring bundles for diseases from a map of metric key to samples. [of] resolves the
 * pathway id and picks metric entries from catalog refs, or from the pathway's hard-coded metrics
 * when none are given. For each entry it keeps the last seven days of samples sorted by time and
 * derives the latest value, target band, coverage days and verdict. [ofAll] calls [of] per disease
 * with refs from [CatalogStore]. The helper functions map a code to its target text, threshold,
 * unit, display format and direction.
 */
package com.vellenex.app.data.tcm

import com.vellenex.app.data.catalog.CatalogMetricRef
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.mock.MockAiModel
import com.vellenex.app.data.mock.ReverseMetricKey
import com.vellenex.app.domain.SampleEntity
import java.util.Locale

/**
 * 把病种 × 采样 组成 [DiseaseMonitorBundle]。
 *
 * 指标维度来自两路：
 *  1. 传入的 metricRefs（[ofAll] 从 [CatalogStore] 的病种条目取）；
 *  2. metricRefs 为空时退到 [pathwayMetrics] 的 code + label，对标走 [targetBandOf]。
 *
 * 达标判定基于对标描述里 "<X" 型的阈值。
 */
object DiseaseMonitorBundles {

    /**
     * 7 × 86,400,000 ms gives a 604,800,000 ms window; samples at or after `nowMillis` minus that
     * are kept.
     */
    private const val WINDOW_DAYS = 7L
    /**
     * With fewer than 3 samples in the window, the verdict is Insufficient whatever the values
     * are.
     */
    private const val MIN_SAMPLES_FOR_VERDICT = 3

    /** 为一个病种生成监测包。 [live] 是采样字典（key → 采样列表），缺项降级为空。 */
    fun of(
        disease: TcmDisease,
        live: Map<String, List<SampleEntity>>,
        nowMillis: Long = System.currentTimeMillis(),
        metricRefs: List<CatalogMetricRef> = emptyList(),
    ): DiseaseMonitorBundle {
        // The pathway is taken from the catalog mapping, then from the legacy id, and finally from
        // the disease id itself, so it is never null.
        val pathwayId = TcmCatalog.pathwayOfDisease(disease.id) ?: disease.legacyPathwayId ?: disease.id
        val sinceMillis = nowMillis - WINDOW_DAYS * 86_400_000L

        // 指标维度：优先用传入的 metricRefs
        data class MetricEntry(val code: String, val label: String, val target: String?)
        val pathwayMetricList = if (metricRefs.isNotEmpty()) {
            /**
             * Refs with a blank key are dropped, and a blank label is shown as the key.
             */
            metricRefs.filter { it.key.isNotBlank() }.map { m ->
                MetricEntry(
                    code = m.key,
                    label = m.label.ifBlank { m.key },
                    target = m.targetBand,
                )
            }
        } else {
            // 降级：从硬编码 pathwayMetrics 拿 code + label，target 走 reverseMetrics 查
            pathwayMetrics(pathwayId).map { (code, label) ->
                MetricEntry(
                    code = code,
                    label = label,
                    target = targetBandOf(code),
                )
            }
        }

        // One read is produced per entry, so the order of `metrics` follows the entry order.
        val metrics = pathwayMetricList.map { entry ->
            val samples = (live[entry.code] ?: emptyList())
                .filter { it.observedAtMillis >= sinceMillis }
                .sortedBy { it.observedAtMillis }

            // Samples are sorted ascending by time, so the last one is the newest.
            val latest = samples.lastOrNull()?.value
            // A ref without a target band still falls back to the reverse-metric lookup by code.
            val targetBand = entry.target ?: targetBandOf(entry.code)
            val targetThreshold = targetThreshold(targetBand)

            // The count is of distinct date strings. A 7×24 h window can touch eight dates, so the
            // count is capped at 7.
            val days = samples.map { isoDate(it.observedAtMillis) }
                .distinct()
                .size
                .coerceAtMost(WINDOW_DAYS.toInt())

            // The branch order matters. Example for bp_sys with threshold 140 and samples 150,
            // 145, 142: 142 > 140, and since lower is better, 142 < 150 gives OnTrack. A latest
            // value of 138 would give Achieved.
            val verdict: MonitorVerdict = when {
                samples.size < MIN_SAMPLES_FOR_VERDICT || latest == null -> MonitorVerdict.Insufficient
                targetThreshold == null -> MonitorVerdict.Insufficient
                latest <= targetThreshold -> MonitorVerdict.Achieved
                // Only the oldest and newest values are compared. Equal values count as not
                // improving, which gives NeedsAttention. For hrv, spo2 and unknown codes, higher
                // counts as better.
                samples.size >= 2 && isImproving(entry.code, samples.first().value, latest) ->
                    MonitorVerdict.OnTrack
                else -> MonitorVerdict.NeedsAttention
            }

            val unitText = unitOf(entry.code)
            // With no sample, the current value is shown as "—".
            val latestText = latest?.let { formatValue(entry.code, it) } ?: "—"
            MonitorMetricRead(
                code = entry.code,
                label = entry.label,
                unit = unitText,
                current = latestText,
                targetBand = targetBand,
                coverageDays = days,
                sampleCount = samples.size,
                verdict = verdict,
            )
        }

        return DiseaseMonitorBundle(
            diseaseId = disease.id,
            diseaseName = disease.name,
            pathwayId = pathwayId,
            metrics = metrics,
        )
    }

    /** 批量组装，每个病种的 metricRefs 取自 [CatalogStore]。 */
    fun ofAll(
        diseases: List<TcmDisease>,
        live: Map<String, List<SampleEntity>>,
        nowMillis: Long = System.currentTimeMillis(),
    ): List<DiseaseMonitorBundle> = diseases.map {
        // A disease with no catalog entry gets empty refs, which sends [of] to the pathwayMetrics
        // fallback.
        of(it, live, nowMillis, CatalogStore.diseaseOf(it.id)?.metricRefs ?: emptyList())
    }

    // ───── 指标键 → 对标值 / 单位 / 格式化 ─────

    /** 指标键 → reverseMetrics 中对应的对标描述；无映射返回 null。 */
    fun targetBandOf(code: String): String? {
        // Both "ua" and "blood_component" map to the uric-acid entry. Unmapped codes return null
        // early through the elvis operator.
        val reverseKey = when (code) {
            "bp_sys" -> ReverseMetricKey.BloodPressure
            "blood_component" -> ReverseMetricKey.UricAcid
            "bg" -> ReverseMetricKey.BloodGlucose
            "hr" -> ReverseMetricKey.HeartRate
            "ua" -> ReverseMetricKey.UricAcid
            "hrv" -> ReverseMetricKey.Hrv
            "spo2" -> ReverseMetricKey.Spo2
            else -> null
        } ?: return null
        return MockAiModel.reverseMetrics.firstOrNull { it.key == reverseKey }?.targetBand
    }

    /** 解析 "<X" 型对标值 → X；解析不了返回 null（≥/≤ 或非数字）。 */
    fun targetThreshold(targetBand: String?): Double? {
        if (targetBand == null) return null
        // This finds the first "<" followed by optional spaces and a number. For example,
        // "<140/90" yields 140.0, and text without "<" yields null.
        val match = Regex("<\\s*([0-9]+(?:\\.[0-9]+)?)").find(targetBand)
            ?: return null
        return match.groupValues[1].toDoubleOrNull()
    }

    /**
     * Unknown codes get an empty unit string.
     */
    fun unitOf(code: String): String = when (code) {
        "bp_sys", "bp_dia" -> "mmHg"
        "hr" -> "bpm"
        "bg" -> "mmol/L"
        "ua", "blood_component" -> "μmol/L"
        "hrv" -> "ms"
        "spo2" -> "%"
        else -> ""
    }

    /**
     * Integer codes are truncated, not rounded: 72.9 is shown as "72". For bg, 6.27 is shown as
     * "6.3".
     */
    fun formatValue(code: String, value: Double): String = when (code) {
        "bp_sys", "bp_dia" -> value.toInt().toString()
        "hr", "hrv", "spo2" -> value.toInt().toString()
        "bg" -> String.format(Locale.CHINA, "%.1f", value)
        "ua", "blood_component" -> String.format(Locale.CHINA, "%.0f", value)
        else -> String.format(Locale.CHINA, "%.1f", value)
    }

    /**
     * 同一指标前后两端，值是否「更好」。bg/bp/ua/blood_component 越小越好；hr 越小越好；
     * hrv/spo2 越大越好。
     */
    private fun lowerIsBetter(code: String): Boolean = code in setOf("bp_sys", "bp_dia", "bg", "hr", "ua", "blood_component")

    /** 粗判趋势方向：当 code=lower 最新 < 最早则改善；反之同理。 */
    fun isImproving(code: String, first: Double, last: Double): Boolean =
        if (lowerIsBetter(code)) last < first else last > first
}
