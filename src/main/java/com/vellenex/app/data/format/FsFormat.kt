/*
 * Turns integer fen amounts and nullable instants into display strings, with dates rendered
 * through fixed patterns in the device's default time zone. A null instant yields an empty string
 * instead of throwing.
 */
package com.vellenex.app.data.format

import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm")
private val DATE_TIME_FULL: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
private val MONTH_DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd")

/** Format an integer-分 amount as a 元 money string, e.g. 799 -> "¥7.99". */
fun moneyFen(fen: Int): String {
    val sign = if (fen < 0) "-" else ""
    val abs = kotlin.math.abs(fen)
    val yuan = abs / 100
    val cents = abs % 100
    // Whole-yuan amounts drop the decimals, so 800 gives "¥8", while 805 pads the cents to give
    // "¥8.05".
    val body = if (cents == 0) "$yuan" else "$yuan.${cents.toString().padStart(2, '0')}"
    return "${sign}¥$body"
}

fun Instant?.formatDateTime(): String =
    this?.let { DATE_TIME.withZone(ZoneId.systemDefault()).format(it) }.orEmpty()

fun Instant?.formatDateTimeFull(): String =
    this?.let { DATE_TIME_FULL.withZone(ZoneId.systemDefault()).format(it) }.orEmpty()

fun Instant?.relativeTime(now: Instant = Instant.now()): String {
    if (this == null) return ""
    val zone = ZoneId.systemDefault()
    val seconds = Duration.between(this, now).seconds
    return when {
        // A negative gap, where the instant lies after now, also lands here.
        seconds < 60L -> "刚刚"
        seconds < 3600L -> "${seconds / 60} 分钟前"
        seconds < 86400L -> "${seconds / 3600} 小时前"
        else -> {
            // Beyond 24 hours, local calendar days decide: 30 hours ago across one midnight counts
            // as 1 day and shows 昨天, and anything older falls through to the month-day pattern.
            val days = ChronoUnit.DAYS.between(this.atZone(zone).toLocalDate(), now.atZone(zone).toLocalDate())
            if (days <= 1L) "昨天" else MONTH_DAY.withZone(zone).format(this)
        }
    }
}
