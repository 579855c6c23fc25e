package com.vellenex.app.data.tcm

/** 单指标监测读数。 */
data class MonitorMetricRead(
    val code: String,
    val label: String,
    val unit: String,
    /** 格式化后的当前值。 */
    val current: String,
    /** 可读目标带；没有目标时为 null。 */
    val targetBand: String?,
    /** 覆盖天数。 */
    val coverageDays: Int,
    /** 记录数。 */
    val sampleCount: Int,
    val verdict: MonitorVerdict,
)
