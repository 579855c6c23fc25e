/*
 * Blood glucose calibration with an enable flag and a breakfast, lunch and dinner meal point.
 */
package com.vellenex.app.ble

data class BgMultiCalibration(val open: Boolean, val breakfast: BgMealPoint, val lunch: BgMealPoint, val dinner: BgMealPoint)
