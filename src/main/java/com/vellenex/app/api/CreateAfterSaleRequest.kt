/*
 * Holds an after-sale request body for Gson, which maps the camelCase properties to the annotated
 * snake_case keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * The sub-order, amount and evidence fields default to null or an empty list.
 */
data class CreateAfterSaleRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("sub_order_id") val subOrderId: String? = null,
    val type: String,
    val reason: String,
    @SerializedName("amount_fen") val amountFen: Int? = null,
    val evidence: List<Map<String, Any?>> = emptyList(),
)
