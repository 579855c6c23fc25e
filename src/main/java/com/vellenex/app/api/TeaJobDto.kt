package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** 泡茶单 — TeaJobDto */
data class TeaJobDto(
    @SerializedName("job_id") val jobId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("sku_id") val skuId: String = "",
    @SerializedName("sku_name") val skuName: String = "",
    val fulfill: String = "decoction",
    val snapshot: String = "",
    @SerializedName("price_fen") val priceFen: Int = 0,
    val status: String = "pending_review",
    @SerializedName("reject_reason") val rejectReason: String = "",
    val operator: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
