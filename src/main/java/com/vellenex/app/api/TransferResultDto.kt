/*
 * Result of a transfer: its id, the source and target device bindings, and the transfer time kept
 * as an unparsed string, with snake_case JSON keys mapped through Gson.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TransferResultDto(
    @SerializedName("transfer_id")
    val transferId: String,
    @SerializedName("from_binding")
    val fromBinding: DeviceBindingDto,
    @SerializedName("to_binding")
    val toBinding: DeviceBindingDto,
    @SerializedName("transferred_at")
    val transferredAt: String,
)
