/*
 * Runs a health micro-check session and records each item's outcome in the caller's states and
 * values maps, which every phase reads and changes in place. When the device-side checkup is
 * enabled, it starts that checkup, polls the shared miniCheckupResult until the results settle,
 * and merges the samples. Then each item not yet Done is measured with a one-shot command, and the
 * code waits for matching events under a timeout. Progress is reported as a share of
 * measurableCount clamped to 0–100, and the Done phase is reported last.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MicroCheckItem
import com.vellenex.app.domain.DeviceDomain
import com.vellenex.app.domain.Metric
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import com.vellenex.app.domain.Sample
import com.vellenex.app.ble.VendorEvent
import kotlinx.coroutines.delay

/**
 * 微体检执行引擎。
 *
 * 包括：
 * - 设备端微体检命令下发与轮询
 * - 逐项一键测量调度与结果采集
 * - 进度追踪与失败标记
 *
 * @param mac 设备 MAC
 * @param items 微体检项目目录列表
 * @param domain 设备领域接口
 * @param states 各项目测量状态
 * @param values 各项目测量值
 * @param measurableCount 可测量项目总数（用于进度计算）
 * @param useDeviceMiniCheckup 是否启用设备端微体检
 * @param canMeasure 判断某项是否可测量的回调
 * @param isMiniFailed 返回当前微体检失败状态的回调
 * @param onProgress 进度更新回调（Int 0-100）
 * @param onPhase 阶段切换回调
 * @param toast 显示 Toast 提示的回调
 */
internal suspend fun runMicroCheckSession(
    mac: String?,
    items: List<MicroCheckItem>,
    domain: DeviceDomain,
    states: MutableMap<MetricKey, ItemState>,
    values: MutableMap<MetricKey, String>,
    measurableCount: Int,
    useDeviceMiniCheckup: Boolean,
    canMeasure: (MicroCheckItem) -> Boolean,
    isMiniFailed: () -> Boolean,
    onProgress: (Int) -> Unit,
    onPhase: (MicroPhase) -> Unit,
    toast: (String) -> Unit,
) {
    // 设备端微体检
    if (useDeviceMiniCheckup) {
        domain.startMiniCheckup(mac)
        // Returns when results stop growing, when the failure flag is set, or when the poll limit
        // is reached.
        pollMiniCheckupResult(isMiniFailed, domain, onProgress, measurableCount)
        if (!isMiniFailed()) {
            domain.readDeviceManualRecords(mac)
            // The second poll watches the same miniCheckupResult after the records request, so it
            // only moves on once the list has stopped growing.
            pollMiniCheckupResult(isMiniFailed, domain, onProgress, measurableCount)
        } else {
            toast("设备端微体检未返回结果：已转为逐项测量")
        }
        // Only positive values are merged, and an existing value is never overwritten, so the
        // first result for a key wins.
        domain.miniCheckupResult.value.forEach { sample ->
            val key = sample.metric.toUiMetricKey() ?: return@forEach
            if (sample.value > 0.0 && !values.containsKey(key)) {
                values[key] = formatMetricValue(sample.value)
                states[key] = ItemState.Done
            }
        }
        // Items marked Failed here are not skipped by the one-shot loop below, which skips only
        // Done, so they can still be retried one by one.
        items.forEach { item ->
            val state = states[item.key]
            if (state == ItemState.Pending || state == ItemState.Measuring) {
                states[item.key] = ItemState.Failed
            }
        }
    }

    // 逐项一键测量
    items.forEach { item ->
        val metric = item.key.toDomainMetric() ?: return@forEach
        if (states[item.key] == ItemState.Done) return@forEach
        if (!canMeasure(item)) return@forEach
        if (domain.supportsOneShot(mac, metric)) {
            states[item.key] = ItemState.Measuring
            val expected = when (metric) {
                // Systolic blood pressure completes only when both the SYS and DIA samples have
                // arrived.
                Metric.BLOOD_PRESSURE_SYS -> setOf(Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA)
                else -> setOf(metric)
            }
            domain.startOneShotMeasurement(mac, metric)
            val cap = if (metric in DEVICE_MINI_CHECKUP_METRICS) 30_000L else 90_000L
            val samples = awaitOneShotSamples(domain, mac, expected, cap)
            val text = if (samples != null) extractText(metric, samples) else null
            if (text != null) {
                values[item.key] = text
                states[item.key] = ItemState.Done
            } else {
                states[item.key] = ItemState.Failed
            }
            // The count covers every Done entry in states, including device results. For example,
            // 3 Done out of a measurableCount of 6 gives 50. With a measurableCount of 0, the
            // division yields NaN or Infinity, which becomes 0 or 100.
            val done = states.values.count { it == ItemState.Done }
            onProgress(((done.toFloat() / measurableCount) * 100).toInt().coerceIn(0, 100))
        }
    }

    // 标记未完成项目为失败
    items.forEach { item ->
        val state = states[item.key]
        // A final sweep ensures that no item is left Pending or Measuring when the phase reports
        // Done.
        if (state == ItemState.Pending || state == ItemState.Measuring) {
            states[item.key] = ItemState.Failed
        }
    }
    onProgress(100)
    onPhase(MicroPhase.Done)
}

/**
 * 轮询设备端微体检结果的结构化挂起函数。
 *
 * 等待策略：
 * - 每 500ms 轮询一次
 * - 无结果时最多等待 12 秒（24 次轮询）
 * - 有结果后，连续 10 秒无新增则认为完成
 * - 总超时 3 分钟（360 次轮询）
 */
private suspend fun pollMiniCheckupResult(
    isMiniFailed: () -> Boolean,
    domain: DeviceDomain,
    onProgress: (Int) -> Unit,
    measurableCount: Int,
) {
    val maxPolls = 360
    var pollCount = 0
    var lastNonEmpty = 0
    var stableCount = 0

    // Gives the device time to respond before the first check.
    delay(500)
    while (true) {
        pollCount++
        if (isMiniFailed()) break
        val size = domain.miniCheckupResult.value.size
        if (size > lastNonEmpty) {
            lastNonEmpty = size
            stableCount = 0
            onProgress(((lastNonEmpty.toFloat() / measurableCount) * 100).toInt().coerceIn(0, 100))
        } else if (size > 0) {
            // A poll counts toward stability only while results exist and the list has not grown.
            stableCount++
        }
        // After 24 polls of 500 ms (about 12 s) with no result, polling gives up.
        if (lastNonEmpty == 0 && pollCount >= 24) break
        // 20 unchanged polls, about 10 s, count as finished.
        if (lastNonEmpty > 0 && stableCount >= 20) break
        if (pollCount >= maxPolls) break
        delay(500)
    }
}

/**
 * 等待设备对单次测量的回应：收集 [mac] 上 [expected] 各指标的样本（单次测量结果或实时样本），
 * 全部到齐即返回；[capMillis] 内未到齐返回 null（该项记为未获取）。
 */
internal suspend fun awaitOneShotSamples(
    domain: DeviceDomain,
    mac: String?,
    expected: Set<Metric>,
    capMillis: Long,
): Map<Metric, Sample>? {
    // Samples build up across separate events, so SYS and DIA may arrive in different events.
    val got = mutableMapOf<Metric, Sample>()
    return withTimeoutOrNull(capMillis) {
        // first completes as soon as the predicate returns true. Events from another MAC (compared
        // case-insensitively) and other event types add nothing.
        domain.eventStream.first { ev ->
            val samples = when (ev) {
                is VendorEvent.OneShotResult -> if (ev.mac.equals(mac, ignoreCase = true)) listOf(ev.sample) else emptyList()
                is VendorEvent.SampleReceived -> if (ev.mac.equals(mac, ignoreCase = true)) listOf(ev.sample) else emptyList()
                else -> emptyList()
            }
            samples.filter { it.metric in expected }.forEach { got[it.metric] = it }
            got.keys.containsAll(expected)
        }
        // On timeout, withTimeoutOrNull returns null and any partial samples are dropped.
        got.toMap()
    }
}
