/*
 * Counts or lists the local calendar dates that have at least one positive sample judged to fall
 * in the night. isNightSample classifies each sample, and nights and nightsOf share the same
 * filter chain. As a result, the count from nights always equals the size of the list from
 * nightsOf for the same input.
 */
package com.vellenex.app.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * 夜数统计：窗口内值>0 的夜间样本按本地日期去重计数。夜=本地 20:00–次日 8:00，睡眠摘要一律算作夜间。
 */
object BaselineCoverage {
    const val NIGHT_START_HOUR = 20 // [20:00, 24:00) ∪ [00:00, 08:00)
    const val NIGHT_END_HOUR = 8

    /** 判定一条样本是否落在"夜"里（纯函数）。 */
    fun isNightSample(metricCode: String, atMillis: Long, zone: ZoneId = ZoneId.systemDefault()): Boolean {
        // 睡眠摘要一律视作夜间样本；其余按观测时刻的本地小时判定。
        if (metricCode == Metric.SLEEP_SUMMARY.code) return true
        val hour = Instant.ofEpochMilli(atMillis).atZone(zone).hour
        // For example, 23:30 and 07:59 count as night, but 08:00 and 19:59 do not.
        return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR
    }

    /**
     * Dates are taken as-is and are not shifted back to the evening a night began. Samples at
     * Monday 22:00 and Tuesday 02:00 therefore count as 2.
     */
    fun nights(
        samples: List<SampleEntity>,
        from: Long,
        to: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Int {
        // A reversed range gives 0. Otherwise both from and to are inclusive, and zero or negative
        // values are dropped.
        if (to < from) return 0
        return samples
            .asSequence()
            .filter { it.observedAtMillis in from..to && it.value > 0 }
            .filter { isNightSample(it.metricCode, it.observedAtMillis, zone) }
            .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() }
            .distinct()
            .count()
    }

    /** 窗口内有数据的夜（本地日期，升序）；全零的夜不在集合里。 */
    fun nightsOf(
        samples: List<SampleEntity>,
        from: Long,
        to: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<LocalDate> {
        // Uses the same filter as nights, with sorting added.
        if (to < from) return emptyList()
        return samples
            .asSequence()
            .filter { it.observedAtMillis in from..to && it.value > 0 }
            .filter { isNightSample(it.metricCode, it.observedAtMillis, zone) }
            .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() }
            .distinct()
            .sorted()
            .toList()
    }
}
