package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * One appointment. The server's `snake_case` field names are mapped via `@SerializedName`.
 */
data class AppointmentDto(
    @SerializedName("appointment_id") val appointmentId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("clinic_id") val clinicId: String = "",
    @SerializedName("clinic_name") val clinicName: String = "",
    @SerializedName("service_name") val serviceName: String = "",
    @SerializedName("doctor_name") val doctorName: String? = null,
    val date: String = "",
    val time: String = "",
    val status: String = "booked",
    val consent: Boolean = false,
    val contact: String? = null,
    val note: String? = null,
    @SerializedName("rescheduled_from") val rescheduledFrom: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("cancelled_at") val cancelledAt: String? = null,
    @SerializedName("cancel_reason") val cancelReason: String? = null,
)
