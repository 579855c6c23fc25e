/*
 * Summarises one metric's samples into count, mean, extremes, the newest sample, the share of
 * vendor-derived samples and the number of distinct local days covered.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity

import java.time.Instant
import java.time.ZoneId

internal class MetricReport(
  val metric: Metric,
  val samples: List<SampleEntity>,
) {
  val count: Int = samples.size
  val avg: Double = samples.map { it.value }.average()
  /**
   * Samples must be non-empty: minOf, maxOf and the forced maxByOrNull throw on an empty list.
   */
  val min: Double = samples.minOf { it.value }
  val max: Double = samples.maxOf { it.value }
  val latest: SampleEntity = samples.maxByOrNull { it.observedAtMillis }!!
  /**
   * For example, 3 vendor-derived samples out of 4 give 0.75.
   */
  val derivedRatio: Double = samples.count { it.vendorDerived }.toDouble() / count

  val daysWithData: Int = samples
    .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate() }
    .distinct()
    .size
}
