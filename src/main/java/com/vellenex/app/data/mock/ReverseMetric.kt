package com.vellenex.app.data.mock

/** 逆向证据指标：来源 / 覆盖 / 趋势 / 判定。 */
data class ReverseMetric(
    val key: ReverseMetricKey,
    val name: String,
    val unit: String,
    val targetBand: String,
    val baseline: String,
    val current: String,
    val trend: ReverseTrend,
    val source: String,
    val verdict: ReverseVerdict,
    val coverage: String,
)
