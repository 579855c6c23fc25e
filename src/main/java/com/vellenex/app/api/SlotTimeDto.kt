/*
 * Holds a slot's id, time, and its remaining and capacity counts for Gson mapping.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SlotTimeDto(
    @SerializedName("slot_id")
    val slotId: String = "",
    val time: String = "",
    val remaining: Int = 0,
    val capacity: Int = 0,
)
