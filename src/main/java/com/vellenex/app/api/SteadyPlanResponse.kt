/*
 * Carries one subject's plan and adherence for a given day; either may be null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadyPlanResponse(
    @SerializedName("subject_id") val subjectId: String = "",
    val day: String = "",
    val plan: SteadyPlanDto? = null,
    val adherence: SteadyAdherenceDto? = null,
)
