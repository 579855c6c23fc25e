/*
 * Pairs a date string with its list of HrvReportItem entries.
 */
package com.vellenex.app.domain

import com.vellenex.app.ble.HrvReportItem

data class HrvAnalysisSnapshot(
    val date: String,
    val items: List<HrvReportItem>
)
