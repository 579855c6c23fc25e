/*
 * Describes one metric: its identity, unit, derivation kind, sampling and history, plus an
 * optional latest reading, rule verdict and calibration.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DerivedKind

/**
 * Descriptive fields are required; the optional parts default to null or false.
 */
data class MetricSpec(
    val key: MetricKey,
    val name: String,
    val unit: String,
    val derivedKind: DerivedKind,
    /** 采样方式 */
    val sampling: String,
    /** 实测 / 离线计算 */
    val realtime: Boolean,
    /** 可取历史描述 */
    val availableHistory: String,
    val latestValue: String? = null,
    val latestAt: String? = null,
    val ruleVerdict: RuleVerdict? = null,
    val calibration: Calibration? = null,
    val feedsModel: Boolean = false,
    val capabilitySource: String,
    /** C 级佐证指标 */
    val cLevel: Boolean = false,
)
