/*
 * Formats timestamps with the China locale, waits on a DeviceDomain's event flow until one-shot
 * results for every expected metric from one device arrive or a timeout passes, and turns the
 * resulting sample map into display text. Blood pressure is read from two samples, and text gets a
 * low-confidence badge when any sample behind it is not GOOD.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.DeviceDomain
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.QualityCode
import com.vellenex.app.domain.Sample
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

private fun todayCn(): String =
    SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(Date())

fun formatDateTime(ms: Long): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ms))

/**
 * 等待一次 one-shot 量测，收集指定设备上期望指标的样本。
 *
 * - 只接收 mac 匹配、且指标在 [expected] 中的 OneShotResult。
 * - 仅当 [expected] 全部集齐才返回收集结果；超时返回 null。
 */
suspend fun DeviceDomain.awaitOneShotSamples(
    mac: String,
    expected: Set<Metric>,
    timeoutMs: Long,
): Map<Metric, Sample>? = withTimeoutOrNull(timeoutMs) {
    // A repeat result for the same metric overwrites the earlier sample.
    val collected = LinkedHashMap<Metric, Sample>()
    events
        .filterNotNull()
        .filterIsInstance<VendorEvent.OneShotResult>()
        .filter { ev -> ev.mac == mac && expected.contains(ev.sample.metric) }
        .first { ev ->
            collected[ev.sample.metric] = ev.sample
            // An empty expected set lets no event through the filter, so the call waits out the
            // timeout and returns null.
            collected.keys.containsAll(expected)
        }
    // On timeout, withTimeoutOrNull yields null and the partial map is dropped.
    collected.toMap()
}

/**
 * 从 sample 字典拼出展示文本；对应 sample 缺失时返回 null。
 * 该指标（血压为收缩压与舒张压）的 qualityCode 非 GOOD → 在末尾追加「可信度低」徽记。
 */
fun extractText(domainMetric: Metric, samples: Map<Metric, Sample>): String? {
    val anyUncertain = when (domainMetric) {
        // A missing sample does not count as uncertain.
        Metric.BLOOD_PRESSURE_SYS -> listOf(Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA).any {
            val quality = samples[it]?.qualityCode
            quality != null && quality != QualityCode.GOOD
        }
        else -> {
            val quality = samples[domainMetric]?.qualityCode
            quality != null && quality != QualityCode.GOOD
        }
    }
    val primary = when (domainMetric) {
        Metric.BLOOD_PRESSURE_SYS -> {
            val sys = samples[Metric.BLOOD_PRESSURE_SYS]?.value
            val dia = samples[Metric.BLOOD_PRESSURE_DIA]?.value
            // Both halves must be present; with only one, the whole text is null.
            if (sys != null && dia != null) "${formatMetricValue(sys)}/${formatMetricValue(dia)}" else null
        }
        else -> samples[domainMetric]?.let { formatMetricValue(it.value) }
    }
    // The badge is only added when there is text to attach it to.
    return if (anyUncertain && primary != null) "$primary · 可信度低" else primary
}
