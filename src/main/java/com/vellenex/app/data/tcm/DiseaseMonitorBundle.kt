/*
 * Holds one disease's metric reads and derives its counts and summary line from them. Every getter
 * recounts `metrics` on each access, so the values always match the list.
 */
package com.vellenex.app.data.tcm

/**
 * 单个病种的「可观察指标监测包」。
 *
 * 用近 7 天的采样把每个指标变成
 * 一个含最新值、采样天数、对标判定的 [MonitorMetricRead]。
 *
 * 每个 [MonitorMetricRead] 的 verdict 采集的是**近期方向**：
 *  - [MonitorVerdict.Achieved]：最新值 <= 对标值（达标）
 *  - [MonitorVerdict.OnTrack]：最新 > 对标，但对比最早值在改善（趋势向好）
 *  - [MonitorVerdict.NeedsAttention]：最新 > 对标，且趋势无改善（需要关注）
 *  - [MonitorVerdict.Insufficient]：样本不够（<3 条）或该指标无对标值
 */
data class DiseaseMonitorBundle(
    val diseaseId: String,
    val diseaseName: String,
    val pathwayId: String,
    val metrics: List<MonitorMetricRead>,
) {
    val total: Int get() = metrics.size
    /**
     * A metric counts as having data when at least one sample fell in the window, even if its
     * verdict is Insufficient; `hasAny` depends on this count.
     */
    val withData: Int get() = metrics.count { it.sampleCount > 0 }
    val achieved: Int get() = metrics.count { it.verdict == MonitorVerdict.Achieved }
    val insufficient: Int get() = metrics.count { it.verdict == MonitorVerdict.Insufficient }
    val hasAny: Boolean get() = withData > 0
    val hasTarget: Boolean get() = metrics.any { it.targetBand != null }

    val summary: String
        get() = when {
            // With an empty metric list the fixed message replaces the ratio line, so the text
            // never shows "0/0".
            total == 0 -> "该病种尚未配置可映射的监测指标"
            else -> "${withData}/${total} 项有近 7 天数据 · ${achieved} 项进入目标区间"
        }
}
