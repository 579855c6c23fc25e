/*
 * Describes one metric's unit, derived kind, realtime support and history; interval and note
 * default to null, calibrationRequired and cLevel to false.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DerivedKind

data class MetricCapability(
    val metric: MetricKey,
    val name: String,
    val derivedKind: DerivedKind,
    val unit: String,
    val realtime: Boolean,
    val interval: SamplingInterval? = null,
    val availableHistory: String,
    val calibrationRequired: Boolean = false,
    val cLevel: Boolean = false,
    val note: String? = null,
)
