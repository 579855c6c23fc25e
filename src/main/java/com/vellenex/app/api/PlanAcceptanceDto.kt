package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 计划接受 DTO。
 */
data class PlanAcceptanceDto(
    @SerializedName("acceptance_id") val acceptanceId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("package_id") val packageId: String = "",
    val version: String = "1.0",
    val snapshot: AcceptanceSnapshotDto = AcceptanceSnapshotDto(),
    @SerializedName("accepted_by") val acceptedBy: String = "",
    @SerializedName("accepted_at") val acceptedAt: String? = null,
)
