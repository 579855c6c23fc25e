/*
 * Request body reporting a feedback event on a recommendation; recId, subjectId and eventType are
 * required, while spuId and scene may be null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiFeedbackRequest(
    @SerializedName("rec_id") val recId: String,
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("spu_id") val spuId: String? = null,
    val scene: String? = null
)
