/*
 * Holds counts of eligible, needs_review and blocked entries for one condition; each count is zero
 * when absent from the JSON.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiMatchConditionStatDto(
    val id: String = "",
    val name: String = "",
    val short: String = "",
    val eligible: Int = 0,
    @SerializedName("needs_review") val needsReview: Int = 0,
    val blocked: Int = 0
)
