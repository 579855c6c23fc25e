package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * One grant line of an entitlement. `remaining` is nullable and stays null
 * when absent rather than being forced to 0.
 */
data class EntitlementDto(
    @SerializedName("entitlement_id") val entitlementId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val kind: String = "",
    val name: String = "",
    val total: Int = 0,
    val used: Int = 0,
    val remaining: Int? = null,
    val unlimited: Boolean = false,
    @SerializedName("valid_until") val validUntil: String? = null,
    val activation: String = "active",
    @SerializedName("pathway_id") val pathwayId: String = "",
    @SerializedName("disease_id") val diseaseId: String = "",
    @SerializedName("plan_instance_id") val planInstanceId: String = ""
)
