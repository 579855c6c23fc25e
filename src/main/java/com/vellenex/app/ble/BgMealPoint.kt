/*
 * One meal's glucose calibration pair: before and after readings, each with its minute of the day.
 */
package com.vellenex.app.ble

data class BgMealPoint(val beforeMmol: Float, val afterMmol: Float, val beforeMinuteOfDay: Int, val afterMinuteOfDay: Int)
