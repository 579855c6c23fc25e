package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** Optional request body for paying an order. */
data class PayOrderRequest(
    @SerializedName("intent_id") val intentId: String? = null,
)
