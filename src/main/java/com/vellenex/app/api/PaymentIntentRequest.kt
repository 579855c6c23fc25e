package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 创建支付意图的请求体。
 *
 * subject_id 与 channel 可空。
 */
data class PaymentIntentRequest(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("subject_id") val subjectId: String? = null,
    val channel: String? = null,
)
