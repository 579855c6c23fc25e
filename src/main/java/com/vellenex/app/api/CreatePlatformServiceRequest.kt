package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** Request body for booking a platform service. */
data class CreatePlatformServiceRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("service_id") val serviceId: String,
    @SerializedName("service_name") val serviceName: String,
    val provider: String,
    @SerializedName("slot_date") val slotDate: String,
    @SerializedName("slot_time") val slotTime: String,
    @SerializedName("duration_min") val durationMin: Int = 30,
    val note: String? = null,
    @SerializedName("entitlement_id") val entitlementId: String? = null,
    @SerializedName("pathway_id") val pathwayId: String? = null,
    @SerializedName("disease_id") val diseaseId: String? = null,
    @SerializedName("plan_instance_id") val planInstanceId: String? = null,
)
