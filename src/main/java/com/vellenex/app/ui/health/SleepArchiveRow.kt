/*
 * Holds one archived sleep row keyed by date; every metric is nullable.
 */
package com.vellenex.app.ui.health

internal data class SleepArchiveRow(
    val date: String,
    val total: Int?,
    val deep: Int?,
    val quality: Int?,
    val wakeCount: Int?
)
