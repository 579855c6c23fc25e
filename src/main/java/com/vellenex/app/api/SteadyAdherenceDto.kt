/*
 * Wraps an adherence summary, defaulting to an all-zero summary when none is given.
 */
package com.vellenex.app.api

data class SteadyAdherenceDto(
    val summary: SteadyAdherenceSummaryDto = SteadyAdherenceSummaryDto(),
)
