package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 售后工单；JSON 字段为 snake_case。
 */
data class AfterSaleCaseDto(
    @SerializedName("case_id") val caseId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("package_name") val packageName: String? = null,
    @SerializedName("sub_order_id") val subOrderId: String? = null,
    @SerializedName("subject_id") val subjectId: String = "",
    val type: String = "",
    @SerializedName("type_label") val typeLabel: String = "",
    val reason: String = "",
    val status: String = "",
    @SerializedName("status_label") val statusLabel: String = "",
    /** 本工单申请退的金额（分） */
    @SerializedName("requested_fen") val requestedFen: Int = 0,
    @SerializedName("approved_fen") val approvedFen: Int = 0,
    val operator: String? = null,
    @SerializedName("decision_note") val decisionNote: String? = null,
    @SerializedName("return_carrier") val returnCarrier: String? = null,
    @SerializedName("return_tracking_no") val returnTrackingNo: String? = null,
    @SerializedName("received_at") val receivedAt: String? = null,
    @SerializedName("completed_at") val completedAt: String? = null,
    @SerializedName("refund_id") val refundId: String? = null,
    @SerializedName("refund_request_id") val refundRequestId: String? = null,
    @SerializedName("sla_due_at") val slaDueAt: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
)
