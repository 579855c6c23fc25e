package com.vellenex.app.api

/**
 * Body of appointments/{id}/reschedule: the new date and time, in the same form as
 * CreateAppointmentRequest's date and time.
 */
data class RescheduleAppointmentRequest(
    val date: String,
    val time: String,
)
