/*
 * Lists slot days for the clinic given by the clinic_id key.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SlotDaysDto(
    @SerializedName("clinic_id") val clinicId: String = "",
    val days: List<SlotDayDto> = emptyList(),
)
