/*
 * Holds a request body for Gson, which writes each property under the snake_case JSON key named in
 * its annotation.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * shipTo and idempotencyKey default to null, so callers may leave them out, and Gson omits null
 * fields unless serializeNulls is enabled.
 */
data class CreateMemberSubscriptionRequest(
    @SerializedName("subject_id")
    val subjectId: String,
    @SerializedName("tier_id")
    val tierId: String,
    @SerializedName("contract_accepted")
    val contractAccepted: Boolean,
    @SerializedName("ship_to")
    val shipTo: ShipToDto? = null,
    @SerializedName("idempotency_key")
    val idempotencyKey: String? = null,
)
