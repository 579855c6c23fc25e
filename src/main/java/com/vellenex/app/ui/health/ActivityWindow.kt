/*
 * Fixed day-window choices, each pairing a display label with a day count.
 */
package com.vellenex.app.ui.health

/** Last-N-days segmented-control window. */
enum class ActivityWindow(val label: String, val days: Int) {
    Today("今天", 1), ThreeDays("最近3天", 3), SevenDays("最近7天", 7)
}
