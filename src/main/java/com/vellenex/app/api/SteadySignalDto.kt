/*
 * One numeric signal reading; unit and source default to score and self_report unless given.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadySignalDto(
    @SerializedName("signal_type") val signalType: String,
    @SerializedName("value_num") val valueNum: Double,
    val unit: String = "score",
    val source: String = "self_report",
    @SerializedName("observed_at") val observedAt: String,
)
