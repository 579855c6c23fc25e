/*
 * Shared helpers for the measurement screens: clock and timestamp strings for display, a compact
 * number formatter, and conversions between the screen's MetricKey and the domain Metric. The two
 * conversions are not mirror images, so a round trip can lose a metric.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.Metric
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Uses the device's default time zone in 24-hour form.
 */
internal fun nowHHmm(): String = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date())

/**
 * A null instant shows as an em dash instead of a time.
 */
internal fun fmtDayMinute(t: Instant?): String =
    t?.atZone(ZoneId.systemDefault())
        ?.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")) ?: "—"

/**
 * Ecg returns null here even though Metric.ECG maps back to Ecg, so Ecg does not survive a round
 * trip.
 */
internal fun MetricKey.toDomainMetric(): Metric? = when (this) {
    MetricKey.Hr -> Metric.HEART_RATE
    MetricKey.Spo2 -> Metric.SPO2
    MetricKey.Bp -> Metric.BLOOD_PRESSURE_SYS
    MetricKey.Bg -> Metric.BLOOD_SUGAR
    MetricKey.Temp -> Metric.TEMPERATURE
    MetricKey.Stress -> Metric.PRESSURE
    MetricKey.Fatigue -> Metric.FATIGUE
    MetricKey.Hrv -> Metric.HRV
    MetricKey.Breath -> Metric.BREATH_RATE
    MetricKey.Met -> Metric.MET
    MetricKey.Ecg, MetricKey.Sleep, MetricKey.Steps -> null
    MetricKey.Blood -> Metric.BLOOD_COMPONENT
    MetricKey.Body -> Metric.BODY_COMPOSITION
    MetricKey.Gsr -> Metric.GSR
}

/**
 * Whole values drop the decimals, so 72.0 gives "72". Other values are rounded to two places, then
 * trailing zeros and a trailing separator are trimmed: 0.10 becomes "0.1" and 2.001 becomes "2".
 * The comma is trimmed too because the format follows the default locale's decimal separator.
 */
internal fun formatMetricValue(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString()
    else "%.2f".format(v).trimEnd('0').trimEnd('.', ',')

/**
 * Blood pressure maps through its systolic value only. The diastolic value and the sleep summary
 * have no key.
 */
internal fun Metric.toUiMetricKey(): MetricKey? = when (this) {
    Metric.HEART_RATE -> MetricKey.Hr
    Metric.SPO2 -> MetricKey.Spo2
    Metric.BLOOD_PRESSURE_SYS -> MetricKey.Bp
    Metric.BLOOD_SUGAR -> MetricKey.Bg
    Metric.TEMPERATURE -> MetricKey.Temp
    Metric.PRESSURE -> MetricKey.Stress
    Metric.FATIGUE -> MetricKey.Fatigue
    Metric.HRV -> MetricKey.Hrv
    Metric.BREATH_RATE -> MetricKey.Breath
    Metric.MET -> MetricKey.Met
    Metric.BLOOD_COMPONENT -> MetricKey.Blood
    Metric.BODY_COMPOSITION -> MetricKey.Body
    Metric.GSR -> MetricKey.Gsr
    Metric.ECG -> MetricKey.Ecg
    Metric.STEPS -> MetricKey.Steps
    Metric.SLEEP_SUMMARY, Metric.BLOOD_PRESSURE_DIA -> null
}
