package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

// === Orders ===

data class CreateOrderRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("package_id") val packageId: String,
    @SerializedName("package_name") val packageName: String,
    val lines: List<CreateOrderLineRequest>,
    @SerializedName("external_order_id") val externalOrderId: String? = null,
    @SerializedName("pathway_id") val pathwayId: String? = null,
    @SerializedName("disease_id") val diseaseId: String? = null,
    /** Subject that pays; may differ from the recipient. */
    @SerializedName("payer_subject_id") val payerSubjectId: String? = null,
    @SerializedName("recipient_subject_id") val recipientSubjectId: String? = null,
    @SerializedName("recipient_name") val recipientName: String? = null,
    /** Shipping address. */
    @SerializedName("ship_to") val shipTo: ShipToDto? = null,
    @SerializedName("pricing_mode") val pricingMode: String? = null,
)
