/*
 * Module-internal row holding one indicator's name, value, source, evidence level, quality code
 * and time text.
 */
package com.vellenex.app.ui.transparency

import com.vellenex.app.core.ui.EvidenceLevel
import com.vellenex.app.core.ui.QualityCode

internal data class IndicatorRow(
    val name: String,
    val value: String,
    val source: String,
    val level: EvidenceLevel,
    val quality: QualityCode,
    val time: String,
)
