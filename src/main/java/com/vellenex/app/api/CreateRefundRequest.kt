package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** Request body for a refund of a sub-order. */
data class CreateRefundRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("sub_order_id") val subOrderId: String,
    @SerializedName("amount_fen") val amountFen: Int? = null,
    val reason: String,
)
