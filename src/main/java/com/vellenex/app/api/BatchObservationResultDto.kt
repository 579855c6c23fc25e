package com.vellenex.app.api

/** Summary counts plus a per-item result list. */
data class BatchObservationResultDto(
    val created: Int,
    val deduplicated: Int,
    val rejected: Int,
    val skipped: Int,
    val results: List<BatchItemResultDto>,
)
