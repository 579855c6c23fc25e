/*
 * Formats phone workout data for display: a fixed list of workout types with a key lookup, and
 * helpers that turn seconds, meters and epoch millis into text. Pace and speed are each computed
 * twice, from a live PhoneWorkoutState using elapsedSec and from a stored PhoneWorkoutRecord using
 * durationSec, with the same thresholds. Inputs that are too small or invalid give "—".
 */
package com.vellenex.app.ui.health

import com.vellenex.app.domain.PhoneWorkoutRecord
import com.vellenex.app.domain.PhoneWorkoutState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal val PHONE_WORKOUT_TYPES = listOf(
    PhoneWorkoutType("walk", "户外步行", "日常通勤 / 散步", 3.5),
    PhoneWorkoutType("run", "户外跑", "记录配速与轨迹", 8.0),
    PhoneWorkoutType("ride", "户外骑行", "记录速度与轨迹", 6.0),
    PhoneWorkoutType("hike", "户外徒步", "记录爬升前的轨迹", 6.0)
)

/**
 * An unknown key falls back to the first entry ("walk"), so the result is never null.
 */
internal fun phoneWorkoutType(key: String): PhoneWorkoutType = PHONE_WORKOUT_TYPES.firstOrNull { it.key == key } ?: PHONE_WORKOUT_TYPES.first()

/**
 * The system zone is read once, when this value is initialized.
 */
internal val PW_TIME_FORMAT = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault())

internal fun pwDuration(sec: Int): String {
    val s = sec.coerceAtLeast(0)
    val h = s / 3600
    val m = s % 3600 / 60
    val ss = s % 60
    // Negative input is clamped to 0, and hours appear only when nonzero: 3725 gives "1:02:05" and
    // 125 gives "02:05".
    return if (h > 0) String.format(Locale.CHINA, "%d:%02d:%02d", h, m, ss)
    else String.format(Locale.CHINA, "%02d:%02d", m, ss)
}

internal fun pwKm(meters: Double): String = String.format(Locale.CHINA, "%.2f", meters / 1000.0)

/** Pace per km; shown as "—" below 30 m or slower than 60 min/km. */
internal fun pwPace(state: PhoneWorkoutState): String {
    if (state.distanceM < 30 || state.elapsedSec <= 0) return "—"
    // For example, 1500 s over 5000 m gives 300 s/km, which prints as 5'00".
    val secPerKm = state.elapsedSec / (state.distanceM / 1000.0)
    if (secPerKm.isNaN() || secPerKm > 3600) return "—"
    // Fractional seconds are truncated, not rounded.
    val total = secPerKm.toInt()
    return String.format(Locale.CHINA, "%d'%02d\"", total / 60, total % 60)
}

internal fun pwSpeed(state: PhoneWorkoutState): String {
    if (state.distanceM <= 0 || state.elapsedSec <= 0) return "—"
    // For example, 5000 m in 1500 s gives 12.0 km/h.
    val kmh = (state.distanceM / 1000.0) / (state.elapsedSec / 3600.0)
    return String.format(Locale.CHINA, "%.1f km/h", kmh)
}

/**
 * Applies the same thresholds and format as pwPace, using the record's stored durationSec.
 */
internal fun pwRecordPace(record: PhoneWorkoutRecord): String {
    if (record.distanceM < 30 || record.durationSec <= 0) return "—"
    val secPerKm = record.durationSec / (record.distanceM / 1000.0)
    if (secPerKm.isNaN() || secPerKm > 3600) return "—"
    val total = secPerKm.toInt()
    return String.format(Locale.CHINA, "%d'%02d\"", total / 60, total % 60)
}

internal fun pwRecordSpeed(record: PhoneWorkoutRecord): String {
    if (record.distanceM <= 0 || record.durationSec <= 0) return "—"
    val kmh = (record.distanceM / 1000.0) / (record.durationSec / 3600.0)
    return String.format(Locale.CHINA, "%.1f km/h", kmh)
}

internal fun pwTime(millis: Long): String = PW_TIME_FORMAT.format(Instant.ofEpochMilli(millis))
