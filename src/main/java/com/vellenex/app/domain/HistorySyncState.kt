/*
 * Immutable progress snapshot: done out of total, failed metric names and a message; defaults mean
 * not running.
 */
package com.vellenex.app.domain

data class HistorySyncState(
    val running: Boolean = false,
    val done: Int = 0,
    val total: Int = 0,
    val lastSyncAtMillis: Long = 0L,
    val failedMetrics: List<String> = emptyList(),
    val message: String = ""
)
