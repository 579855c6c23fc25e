package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Body of a batch observation upload, carrying the items and an `idempotency_key`.
 */
data class BatchObservationRequest(
    val items: List<ObservationDto>,
    @SerializedName("idempotency_key") val idempotencyKey: String,
)
