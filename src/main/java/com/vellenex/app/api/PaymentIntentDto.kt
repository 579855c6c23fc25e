package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 支付意图 DTO。
 *
 * amount_fen 为金额（单位：分）；pay_params 为通道拉起参数透传。
 */
data class PaymentIntentDto(
    @SerializedName("intent_id") val intentId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    val channel: String = "",
    val provider: String = "",
    @SerializedName("amount_fen") val amountFen: Int = 0,
    val status: String = "created",
    val sandbox: Boolean = false,
    @SerializedName("pay_params") val payParams: Map<String, String> = emptyMap(),
    @SerializedName("expires_at") val expiresAt: String? = null,
)
