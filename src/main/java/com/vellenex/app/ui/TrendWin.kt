/*
 * Lists the trend time windows.
 */
package com.vellenex.app.ui

/**
 * The key is the day count as text, for example W30 has key "30" and days 30.
 */
enum class TrendWin(val key: String, val label: String, val days: Int) {
  W7("7", "近 7 天", 7),
  W30("30", "近 30 天", 30)
}
