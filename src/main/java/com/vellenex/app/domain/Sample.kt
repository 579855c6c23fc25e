/*
 * One metric reading with time, origin and vendor flag; quality defaults to GOOD, extraJson to
 * null.
 */
package com.vellenex.app.domain

import java.time.Instant

data class Sample(
    val metric: Metric,
    val value: Double,
    val observedAt: Instant,
    val origin: SampleOrigin,
    val vendorDerived: Boolean,
    val qualityCode: QualityCode = QualityCode.GOOD,
    val extraJson: String? = null,
)
