/*
 * Describes one platform service booking slot as Gson reads it from or writes it to JSON, with
 * @SerializedName mapping the snake_case keys and the nullable fields holding values the payload
 * may leave out.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply when keys are absent, so a request without duration_min or status reads as a
 * 30-minute slot with status booked.
 */
data class PlatformServiceRequestDto(
    @SerializedName("request_id") val requestId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("service_id") val serviceId: String = "",
    @SerializedName("service_name") val serviceName: String = "",
    val provider: String = "",
    @SerializedName("slot_date") val slotDate: String = "",
    @SerializedName("slot_time") val slotTime: String = "",
    @SerializedName("duration_min") val durationMin: Int = 30,
    val status: String = "booked",
    val note: String? = null,
    @SerializedName("entitlement_id") val entitlementId: String? = null,
    @SerializedName("pathway_id") val pathwayId: String = "",
    @SerializedName("disease_id") val diseaseId: String = "",
    @SerializedName("plan_instance_id") val planInstanceId: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("completed_at") val completedAt: String? = null,
    @SerializedName("cancelled_at") val cancelledAt: String? = null,
    @SerializedName("cancel_reason") val cancelReason: String? = null,
)
