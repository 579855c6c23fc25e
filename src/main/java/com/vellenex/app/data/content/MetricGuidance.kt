/*
 * Bundles the explanatory text for one metric, keyed by MetricKey, as immutable data.
 */
package com.vellenex.app.data.content

import com.vellenex.app.data.mock.MetricKey

/**
 * Only evidenceLevel has a default, a fixed label used when callers leave it out.
 */
data class MetricGuidance(
    val key: MetricKey,
    val definition: String,
    val method: List<String>,
    val reference: List<String>,
    val factors: List<String>,
    val redFlags: List<String>,
    val evidence: List<String>,
    val evidenceLevel: String = "指南/共识 + 厂商说明",
)
