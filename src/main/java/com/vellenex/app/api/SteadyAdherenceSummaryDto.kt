/*
 * Counts of action outcomes over a plan's days, with snake_case JSON keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadyAdherenceSummaryDto(
    @SerializedName("plan_days")
    val planDays: Int = 0,
    @SerializedName("done_actions")
    val doneActions: Int = 0,
    @SerializedName("skipped_actions")
    val skippedActions: Int = 0,
    @SerializedName("pending_actions")
    val pendingActions: Int = 0,
    @SerializedName("resolved_actions")
    val resolvedActions: Int = 0,
    @SerializedName("adherence_rate")
    val adherenceRate: Int = 0,
)
