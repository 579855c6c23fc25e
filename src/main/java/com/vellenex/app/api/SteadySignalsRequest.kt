/*
 * Request body pairing a subject_id with the signals to submit for that subject.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadySignalsRequest(
    @SerializedName("subject_id") val subjectId: String,
    val signals: List<SteadySignalDto>,
)
