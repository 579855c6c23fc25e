/*
 * Request body: consume an amount, default 1, with optional ref_type and ref_id.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class ConsumeEntitlementRequest(
    val amount: Int = 1,
    @SerializedName("ref_type") val refType: String? = null,
    @SerializedName("ref_id") val refId: String? = null
)
