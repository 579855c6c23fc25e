/*
 * Holds one plan instance as Gson reads or writes it, mapping snake_case JSON keys onto these
 * properties.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * All defaults let Gson build it through the no-argument constructor, so a payload lacking status
 * or version yields active and 1.0; only the three timestamps may be null.
 */
data class PlanInstanceDto(
    @SerializedName("instance_id") val instanceId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("package_id") val packageId: String = "",
    @SerializedName("pathway_id") val pathwayId: String = "",
    val status: String = "active",
    @SerializedName("acceptance_id") val acceptanceId: String = "",
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    val version: String = "1.0",
    @SerializedName("created_at") val createdAt: String? = null
)
