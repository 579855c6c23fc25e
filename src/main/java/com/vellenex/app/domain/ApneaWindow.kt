/*
 * Builds the night window used for apnea screening from the device's screening period, given as
 * two "HH:mm" strings. parseHhMm validates each string, and of() anchors the end to the date of
 * now and the start to the same day or the day before. The returned Window carries
 * epoch-millisecond bounds, a display label and whether the device period was used.
 */
package com.vellenex.app.domain

import java.time.ZonedDateTime
import java.util.Locale

/**
 * 呼吸暂停夜间窗口（纯函数）：取设备筛查时段 [start,end)。start 不早于 end 时视为跨午夜，窗口起于前一日 start、
 * 止于当日 end，否则同在当日。任一时段无法解析时按默认窗口：前一日 20:00 至当日 12:00，并以 fromDevice=false 标出。
 */
object ApneaWindow {

  /**
   * Bounds are epoch milliseconds in the zone of the now passed to of().
   */
  data class Window(val startMillis: Long, val endMillis: Long, val label: String, val fromDevice: Boolean)

  const val DEFAULT_START = "20:00"
  const val DEFAULT_END = "12:00"

  /**
   * 解析 "HH:mm"→(hh, mm)；格式不符或超出 0–23 时、0–59 分时返回 null，调用方走默认窗口。
   */
  fun parseHhMm(text: String?): Pair<Int, Int>? {
    val t = text?.trim() ?: return null
    val p = t.split(":")
    if (p.size != 2) return null
    val h = p[0].toIntOrNull() ?: return null
    val m = p[1].toIntOrNull() ?: return null
    // For example, "24:00" and "7:5x" both return null.
    if (h !in 0..23 || m !in 0..59) return null
    return h to m
  }

  fun of(start: String?, end: String?, now: ZonedDateTime = ZonedDateTime.now()): Window {
    val zone = now.zone
    val today = now.toLocalDate()
    val s = parseHhMm(start)
    val e = parseHhMm(end)
    return if (s != null && e != null) {
      // The start stays today only when it is strictly earlier than the end. For 22:00-06:00 the
      // window runs from yesterday 22:00 to today 06:00. For 08:00-08:00 it runs from yesterday
      // 08:00 to today 08:00, which is 24 hours.
      val startDate = if (s.first <= e.first && !(s.first == e.first && s.second >= e.second)) today else today.minusDays(1)
      val startMs = startDate.atTime(s.first, s.second).atZone(zone).toInstant().toEpochMilli()
      // The end is always on today's date, so when now is before that time the window can end in
      // the future.
      val endMs = today.atTime(e.first, e.second).atZone(zone).toInstant().toEpochMilli()
      // Locale.CHINA fixes number formatting, so the label does not change with the device locale.
      Window(startMs, endMs, String.format(Locale.CHINA, "%02d:%02d-%02d:%02d（设备筛查时段）", s.first, s.second, e.first, e.second), true)
    } else {
      // The defaults are valid constants, so these !! cannot throw.
      val s20 = parseHhMm(DEFAULT_START)!! // 20:00
      val e12 = parseHhMm(DEFAULT_END)!!   // 12:00
      val startMs = today.minusDays(1).atTime(s20.first, s20.second).atZone(zone).toInstant().toEpochMilli()
      val endMs = today.atTime(e12.first, e12.second).atZone(zone).toInstant().toEpochMilli()
      Window(startMs, endMs, "20:00-次日12:00（未读取到设备筛查时段，按默认夜间窗口）", false)
    }
  }
}
