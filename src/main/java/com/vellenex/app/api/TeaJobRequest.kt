/*
 * Gson payload using TeaJobDto's snake_case keys, but every field is required and it omits status,
 * reject_reason, operator and created_at.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TeaJobRequest(
    @SerializedName("job_id") val jobId: String,
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("sku_id") val skuId: String,
    @SerializedName("sku_name") val skuName: String,
    val fulfill: String,
    val snapshot: String,
    @SerializedName("price_fen") val priceFen: Int,
)
