/*
 * Holds an appointment booking body for Gson, which uses snake_case keys where the fields are
 * annotated.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Date and time are plain strings that are not checked here; doctorName is nullable but has no
 * default, so every caller must pass it.
 */
data class CreateAppointmentRequest(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("clinic_id") val clinicId: String,
    @SerializedName("clinic_name") val clinicName: String,
    @SerializedName("service_name") val serviceName: String,
    @SerializedName("doctor_name") val doctorName: String?,
    val date: String,
    val time: String,
    val consent: Boolean,
    val contact: String? = null,
    val note: String? = null,
)
