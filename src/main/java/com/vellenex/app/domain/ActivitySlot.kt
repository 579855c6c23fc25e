/*
 * Holds one timestamped activity sample: steps, distance in meters and kilocalories.
 */
package com.vellenex.app.domain

import java.time.Instant

data class ActivitySlot(val at: Instant, val steps: Int, val distanceM: Double, val caloriesKcal: Double)
