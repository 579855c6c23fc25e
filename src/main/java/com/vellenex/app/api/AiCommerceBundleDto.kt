/*
 * Bundle summary; items holds plain strings, and an absent totalFen reads as 0.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiCommerceBundleDto(
    val title: String = "",
    val items: List<String> = emptyList(),
    @SerializedName("total_fen") val totalFen: Int = 0,
    val note: String = "",
)
