/*
 * Counts of plan actions by status, plus a rate, all defaulting to zero.
 */
package com.vellenex.app.api

data class SteadyProgressDto(
    val done: Int = 0,
    val skipped: Int = 0,
    val pending: Int = 0,
    val total: Int = 0,
    val rate: Int = 0,
)
