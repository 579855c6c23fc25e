/*
 * Supplies fixed Chinese display names for three compliance modules, built as a small data class
 * by a composable factory with constant values.
 */
package com.vellenex.app.ui.admin

import androidx.compose.runtime.Composable

/** 平台合规模块的展示名（键名与服务端 flag 文案键一致）。 */
internal data class SubjectLabels(
    val admin_anomaly_sidebar: String,
    val coverage_risk_tile: String,
    val age_defaults_rule: String,
)

@Composable
internal fun subjectLabels(): SubjectLabels = SubjectLabels(
    admin_anomaly_sidebar = "异常提示侧栏",
    coverage_risk_tile = "覆盖风险",
    age_defaults_rule = "按年龄预设默认值",
)
