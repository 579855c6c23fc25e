/*
 * Booking rule values, where cancel_hours defaults to 24, reschedule_hours to 12, max_wait_days to
 * 7, and consent is required.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class BookingRuleDto(
    @SerializedName("cancel_hours")
    val cancelHours: Int = 24,
    @SerializedName("reschedule_hours")
    val rescheduleHours: Int = 12,
    @SerializedName("max_wait_days")
    val maxWaitDays: Int = 7,
    @SerializedName("consent_required")
    val consentRequired: Boolean = true
)
