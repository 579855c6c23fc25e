package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * An erasure request as returned by the server. Every field is defaulted and
 * date fields stay raw strings.
 */
data class ErasureRequestDto(
    @SerializedName("request_id") val requestId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val reason: String? = null,
    val status: String = "pending",
    @SerializedName("cooling_until") val coolingUntil: String? = null,
    @SerializedName("cooling_active") val coolingActive: Boolean = false,
    @SerializedName("requested_at") val requestedAt: String? = null,
    @SerializedName("executed_at") val executedAt: String? = null,
    @SerializedName("decision_note") val decisionNote: String? = null
)
