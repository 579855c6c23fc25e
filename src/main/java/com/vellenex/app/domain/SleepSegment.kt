/*
 * One sleep interval: its start instant, its length in minutes and an integer stage.
 */
package com.vellenex.app.domain

import java.time.Instant

data class SleepSegment(
    val start: Instant,
    val minutes: Int,
    val stage: Int,
)
