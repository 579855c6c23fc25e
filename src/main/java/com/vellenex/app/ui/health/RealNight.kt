package com.vellenex.app.ui.health

import com.vellenex.app.domain.SleepStageBreakdown

/** One night's sleep: its date, total minutes and stage breakdown. */
internal data class RealNight(
    val date: String,
    val totalMinutes: Int?,
    val breakdown: SleepStageBreakdown?,
)
