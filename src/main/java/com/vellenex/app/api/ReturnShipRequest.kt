/*
 * Return shipment payload: a carrier plus a tracking number serialized as tracking_no.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class ReturnShipRequest(
    val carrier: String,
    @SerializedName("tracking_no") val trackingNo: String,
)
