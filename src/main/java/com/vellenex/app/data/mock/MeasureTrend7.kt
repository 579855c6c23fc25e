/*
 * Fixed seven-day sample series, one value per day, index-aligned with the date labels.
 */
package com.vellenex.app.data.mock

/** 7-day trends (oldest -> newest). */
object MeasureTrend7 {
    /**
     * Month-day labels; index i of every series below belongs to dates[i], all seven long.
     */
    val dates = listOf("10-07", "10-08", "10-09", "10-10", "10-11", "10-12", "10-13")
    val hr = listOf(72f, 75f, 70f, 74f, 71f, 76f, 73f)
    val spo2 = listOf(97f, 96f, 98f, 97f, 97f, 96f, 97f)
    val hrv = listOf(61f, 58f, 66f, 63f, 60f, 68f, 67f)
    val temp = listOf(36.4f, 36.6f, 36.5f, 36.7f, 36.5f, 36.4f, 36.5f)
    val pressure = listOf(30f, 34f, 29f, 33f, 31f, 35f, 33f)
    val bgTrend = listOf(5.6f, 5.8f, 5.5f, 5.9f, 5.7f, 5.6f, 5.73f)
    val met = listOf(6f, 6.4f, 5.8f, 6.3f, 6.1f, 6.5f, 6.2f)
}
