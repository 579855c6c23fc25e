package com.vellenex.app.ui

/**
 * Groups nullable avg, min and max floats with the integers count and low.
 */
data class DailyStat(val avg: Float?, val min: Float?, val max: Float?, val count: Int, val low: Int)
